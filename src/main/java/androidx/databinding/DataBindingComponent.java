package androidx.databinding;

/** Generated per app by the data binding compiler (empty: no binding adapter needs an instance). */
public interface DataBindingComponent {
}
