/*
 * Sorts the countries for the picker and binds each one to a row with its name and dial code.
 * setData builds an uppercase sort key for every country: the pinyin of the Chinese name when
 * language is "cn", otherwise the English name. It files each country under the first letter of
 * that key and fills two lists, countries and letters, that line up index for index. The letter
 * index reads those letters through getLetter, and onBindViewHolder shows a letter only on the
 * first row of its group. setData does not tell the view anything, so call refresh after it.
 */
package libm.cameraapp.login.ui.country.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lib.camera.register.R;

import libm.cameraapp.login.ui.country.ViewLetterIndex;
import libm.cameraapp.login.ui.country.data.DataCountry;

/**
 * Rows of the country picker, filed by the first letter of the name shown (of its pinyin for a
 * Chinese name); the first row of each letter shows the letter above it.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> implements ViewLetterIndex.Lettered {

    /**
     * Receives the tapped row's adapter position at tap time (NO_POSITION, -1, if the row has
     * gone), the first row carrying the same letter, and the country.
     */
    public interface OnItemContentClickListener {
        void onItemContentClick(View view, int selectPos, int headPosition, DataCountry country);
    }

    private final LayoutInflater inflater;
    /**
     * countries and letters always have the same size, and letters.get(i) is the letter of
     * countries.get(i).
     */
    private final List<DataCountry> countries = new ArrayList<>();
    private final List<String> letters = new ArrayList<>();
    /**
     * May stay null, and taps are then ignored.
     */
    private OnItemContentClickListener listener;

    public CountryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemContentClickListener(OnItemContentClickListener listener) {
        this.listener = listener;
    }

    /** Takes the countries in the order of the index: by letter, then by name. */
    public void setData(List<DataCountry> data) {
        // Keys are computed once per country, not inside the comparator. Example: a "cn" entry
        // named 中国 gives ZHONGGUO and files under Z. An English name starting with Å keeps Å,
        // which lies outside A–Z, so it files under #.
        Map<DataCountry, String> keys = new HashMap<>();
        for (DataCountry country : data) {
            String name = name(country);
            keys.put(country, ("cn".equals(country.getLanguage()) ? Pinyin.toPinyin(name, "") : name).toUpperCase(Locale.ENGLISH));
        }
        List<DataCountry> sorted = new ArrayList<>(data);
        // Orders first by ViewLetterIndex.order of the letter, then by the key string. List.sort
        // is stable, so equal keys keep their input order.
        sorted.sort((x, y) -> {
            int order = ViewLetterIndex.order(letter(keys.get(x))) - ViewLetterIndex.order(letter(keys.get(y)));
            return order != 0 ? order : keys.get(x).compareTo(keys.get(y));
        });
        // Both lists are rebuilt in the same loop so they stay aligned. The list passed in is
        // copied and never reordered.
        countries.clear();
        letters.clear();
        for (DataCountry country : sorted) {
            countries.add(country);
            letters.add(letter(keys.get(country)));
        }
    }

    /**
     * Redraws every row, and must follow setData.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the key's first character when it is A–Z, otherwise "#"; an empty key also gives
     * "#". Keys are uppercased before they reach here, so a lowercase first letter never reaches
     * the test.
     */
    private static String letter(String key) {
        char first = key.isEmpty() ? '#' : key.charAt(0);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /**
     * The same choice feeds both the text shown and the sort key, so a row's label and its letter
     * always agree.
     */
    private static String name(DataCountry country) {
        return "cn".equals(country.getLanguage()) ? country.getCountryCn() : country.getCountryEn();
    }

    @Override
    public String getLetter(int position) {
        return letters.get(position);
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.register_item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DataCountry country = countries.get(position);
        // Scans for the first row holding this letter, and only that row shows the header.
        // Example: for letters A, A, B, row 1 finds index 0 and hides its header, while row 2
        // finds itself and shows B.
        int headPosition = letters.indexOf(letters.get(position));
        holder.letter.setText(letters.get(position));
        holder.letter.setVisibility(position == headPosition ? View.VISIBLE : View.GONE);
        holder.name.setText(name(country));
        holder.dialCode.setText(country.getDialCode());
        // headPosition is fixed when the row is bound, but the row position is read when the tap
        // happens.
        holder.content.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemContentClick(v, holder.getBindingAdapterPosition(), headPosition, country);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView letter;
        final View content;
        final TextView name;
        final TextView dialCode;

        Holder(View view) {
            super(view);
            letter = view.findViewById(R.id.tv_country_letter);
            content = view.findViewById(R.id.layout_country_content);
            name = view.findViewById(R.id.tv_country_name);
            dialCode = view.findViewById(R.id.tv_country_dial_code);
        }
    }
}
