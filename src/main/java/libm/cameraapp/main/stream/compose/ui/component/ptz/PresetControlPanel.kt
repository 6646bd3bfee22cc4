/*
 * Draws the PTZ preset panel: a close button, an edit/finish toggle, a horizontal strip of preset
 * cards, a rocker view and optional zoom controls. Every user action becomes a Stream2Intent
 * handed to the caller's onIntent. The panel keeps no preset state of its own beyond the zoom
 * buttons' pressed flags and each card's current image request URL. The incoming presets are first
 * normalised by buildPresetItems into a gap-free run of positions padded with placeholders. Each
 * card then loads its picture through presetImage, which tries an encrypted variant before the
 * plain URL and reports load states back by preset position. The rocker is a classic View hosted
 * with AndroidView, and its setting button only sends PresetAddClick while edit mode is on and a
 * preset is checked.
 */
package libm.cameraapp.main.stream.compose.ui.component.ptz

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.ComponentRegistry
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import java.util.Locale
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.PresetImageLoadState
import libm.cameraapp.main.stream.compose.ui.PresetUiItem
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.component.common.StreamZoomRuler
import libp.camera.http.UtilHttp
import libp.camera.tool.UtilSharedPre
import libp.camera.ui.ViewRocker

@Composable
internal fun PresetControlPanel(
    modifier: Modifier = Modifier,
    visible: Boolean,
    tid: String,
    items: List<PresetUiItem>,
    isEditMode: Boolean,
    isPtzZoomSupported: Boolean = false,
    showZoomRuler: Boolean = false,
    zoomLevel: Int = -1,
    zoomMax: Int = -1,
    isZoomEnabled: Boolean = false,
    zoomSteps: List<Int>? = null,
    zoomFlag: Boolean = false,
    presetImageLoader: ImageLoader? = null,
    onIntent: (Stream2Intent) -> Unit = {}
) {
    // Returning before any remember call means the remembered items, loader and interaction
    // sources leave the composition while hidden, and they are rebuilt when the panel shows again.
    if (!visible) return
    val presetTitle = stringResource(R.string.equipment_rocker_preset)
    // Recomputed only when the list or the localised title changes; the title is a key because
    // placeholder names are built from it.
    val displayItems = remember(items, presetTitle) {
        buildPresetItems(items, presetTitle)
    }
    // A loader passed by the caller wins; otherwise one is created and remembered for the current
    // Context.
    val imageLoader = presetImageLoader ?: rememberPresetImageLoader()
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.secondaryContainer)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // indication = null turns off the ripple, so the tap gives no visual feedback beyond the
        // dismiss itself.
        Image(
            painter = painterResource(R.mipmap.mip_preset_back),
            contentDescription = stringResource(R.string.ui_close),
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(y = 16.dp)
                .size(28.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = {
                        onDismissPresetPanel(onIntent)
                    }
                )
        )
        // Shows "finish" while editing and "edit" otherwise; tapping it requests the opposite of
        // the current mode.
        Text(
            text = stringResource(if (isEditMode) R.string.finish else R.string.edit),
            color = AppColors.blueAccent,
            fontSize = 14.sp,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(y = 16.dp)
                .height(28.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = {
                        onPresetEditModeClick(onIntent, isEditMode)
                    }
                )
                .padding(top = 5.dp)
        )
        // The 59 dp offset puts the strip below the header row, which sits at 16 dp and is 28 dp
        // tall, ending at 44 dp.
        LazyRow(
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(y = 59.dp)
        ) {
            // buildPresetItems always puts position index+1 at each index, so keys come out as
            // "0-1", "1-2" and so on and stay unique per slot.
            itemsIndexed(
                items = displayItems,
                key = { index, item -> presetItemKey(index, item) }
            ) { index, item ->
                showPresetCard(
                    item = item,
                    tid = tid,
                    imageLoader = imageLoader,
                    isEditMode = isEditMode,
                    onLoadStateChanged = { state ->
                        onIntent(Stream2Intent.PresetImageLoadChanged(item.pos, state))
                    },
                    onClick = {
                        when {
                            // In edit mode card taps do nothing. Editing goes through the edit and
                            // delete icons instead. Placeholder cards send the item itself, while
                            // real presets send only their index in the strip.
                            !isEditMode && item.isDefault -> {
                                // Placeholder cards send the whole item, because there is no real
                                // preset at that index for the handler to look up.
                                onIntent(Stream2Intent.PresetDefaultClick(item))
                            }

                            !isEditMode -> {
                                onIntent(Stream2Intent.PresetItemClick(index))
                            }
                        }
                    },
                    onEdit = {
                        onIntent(Stream2Intent.PresetEditClick(index))
                    },
                    onDelete = {
                        onIntent(Stream2Intent.PresetDeleteClick(index))
                    }
                )
            }
        }

        // buildPresetItems leaves at most one checked item, so this only tells whether that single
        // selection exists.
        val hasCheckedPreset = displayItems.any { it.isChecked }
        presetRockerView(
            isEditMode = isEditMode,
            hasChecked = hasCheckedPreset,
            onIntent = onIntent,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 12.dp)
                .size(140.dp)
        )
        // The zoom band spans the full width and is 160 dp tall, anchored at the bottom end, so
        // its buttons and ruler hug the right edge beside the rocker.
        if (isPtzZoomSupported) {
            presetZoomControl(
                showZoomRuler = showZoomRuler,
                zoomLevel = zoomLevel,
                zoomMax = zoomMax,
                isZoomEnabled = isZoomEnabled,
                zoomSteps = zoomSteps,
                zoomFlag = zoomFlag,
                onIntent = onIntent,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(bottom = 4.dp)
                    .fillMaxWidth()
                    .height(160.dp)
            )
        }
    }
}

/**
 * The AndroidView factory runs once per view instance, so values it needs later are read through
 * State holders; update re-applies preset mode and the combined edit flag on each recomposition.
 */
@Composable
private fun presetRockerView(
    isEditMode: Boolean,
    hasChecked: Boolean,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Lets the setting button always call the newest onIntent, even though its listener was
    // installed once in the factory.
    val latestOnIntent = rememberUpdatedState(onIntent)
    // Read at click time, so the setting button follows the current edit mode and selection
    // without being reinstalled.
    val rockerEnabled = rememberUpdatedState(isEditMode && hasChecked)
    AndroidView(
        modifier = modifier,
        factory = { context ->
            createPresetRocker(
                context = context,
                rockerEnabled = rockerEnabled,
                onIntent = onIntent,
                latestOnIntent = latestOnIntent
            )
        },
        update = { rocker ->
            rocker.updatePresetRocker(
                isEditMode = isEditMode,
                hasChecked = hasChecked
            )
        }
    )
}

/**
 * Preset mode is set again on every update; edit mode on the view is only true when editing with a
 * preset checked, so editing with nothing selected leaves it false.
 */
private fun ViewRocker.updatePresetRocker(
    isEditMode: Boolean,
    hasChecked: Boolean
) {
    setPresetMode(true)
    setPresetEditMode(isEditMode && hasChecked)
}

/**
 * The rocker listener receives onIntent as it was when the view was created, while the setting
 * button goes through latestOnIntent on every click.
 */
private fun createPresetRocker(
    context: Context,
    rockerEnabled: State<Boolean>,
    onIntent: (Stream2Intent) -> Unit,
    latestOnIntent: State<(Stream2Intent) -> Unit>
): ViewRocker {
    return ViewRocker(context, null).apply {
        setPresetMode(true)
        setPresetEditMode(rockerEnabled.value)
        setOnRockerListener(PresetRockerListener(onIntent))
        setOnSettingButtonClickListener {
            // When the flag is false the click is simply ignored; the listener itself stays
            // installed.
            if (rockerEnabled.value) {
                latestOnIntent.value(Stream2Intent.PresetAddClick)
            }
        }
    }
}

/**
 * Lays out a 122 by 80 dp card: picture, position badge, and for real presets a name bar plus edit
 * and delete icons that appear only in edit mode.
 */
@Composable
private fun showPresetCard(
    item: PresetUiItem,
    tid: String,
    imageLoader: ImageLoader,
    isEditMode: Boolean,
    onLoadStateChanged: (PresetImageLoadState) -> Unit,
    onClick: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // Unchecked cards keep a transparent 2 dp border, so checking a card changes only its colour,
    // not its size.
    val borderColor = if (item.isChecked) {
        AppColors.blueAccent
    } else {
        Color.Transparent
    }
    // Because clickable comes after the 5 dp and 2 dp paddings, the gaps between cards and the 2
    // dp border ring do not take taps.
    Box(
        modifier = Modifier
            .padding(horizontal = 5.dp)
            .size(122.dp, 80.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(AppColors.secondaryContainer)
            .border(2.dp, borderColor, RoundedCornerShape(4.dp))
            .padding(2.dp)
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClick
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first so the badge, name bar and delete icon overlay the picture.
        presetImage(
            item = item,
            tid = tid,
            imageLoader = imageLoader,
            onLoadStateChanged = onLoadStateChanged,
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxSize()
                .clip(RoundedCornerShape(2.dp))
        )
        // Every card shows its position, placeholders included.
        Text(
            text = item.pos.toString(),
            color = Color.White,
            fontSize = 10.sp,
            maxLines = 1,
            modifier = Modifier
                .align(Alignment.TopStart)
                .background(AppColors.blueAccent)
                .padding(horizontal = 3.dp, vertical = 1.dp)
        )
        // Placeholder cards get no name bar, so they also never show the edit icon.
        if (!item.isDefault) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(22.dp)
                    .background(Color(0x80000000)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A blank name falls back to the title followed by the position, e.g. position 3
                // gives the title with "3" appended.
                val label = item.name.ifBlank {
                    stringResource(R.string.equipment_rocker_preset) + item.pos
                }
                Text(
                    text = label,
                    color = Color.White,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier
                        .padding(start = 7.dp, end = 7.dp)
                        .weight(1f)
                )
                // The icon has its own clickable, so its tap goes to onEdit instead of the card's
                // onClick.
                if (isEditMode) {
                    Image(
                        painter = painterResource(R.mipmap.preset_pos_edit),
                        contentDescription = stringResource(R.string.edit),
                        modifier = Modifier
                            .padding(end = 7.dp)
                            .size(14.dp)
                            .clickable(
                                indication = null,
                                interactionSource = remember { MutableInteractionSource() },
                                onClick = onEdit
                            )
                    )
                }
            }
        }
        // The 24 dp box clips the icon, which is shifted 2 dp right and 2 dp up, so it sits
        // cropped into the card's top-right corner.
        if (isEditMode && !item.isDefault) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
                    .clipToBounds()
                    .clickable(
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() },
                        onClick = onDelete
                    )
            ) {
                Image(
                    painter = painterResource(R.mipmap.preset_pos_close),
                    contentDescription = stringResource(R.string.ui_delete),
                    modifier = Modifier
                        .size(24.dp)
                        .offset(x = 2.dp, y = -2.dp)
                )
            }
        }
    }
}

/**
 * Puts the ruler, when shown, 40 dp wide at the right edge, and zoom-in and zoom-out buttons at
 * the top and bottom ends of the band.
 */
@Composable
private fun presetZoomControl(
    showZoomRuler: Boolean,
    zoomLevel: Int,
    zoomMax: Int,
    isZoomEnabled: Boolean,
    zoomSteps: List<Int>?,
    zoomFlag: Boolean,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        if (showZoomRuler) {
            StreamZoomRuler(
                number = zoomMax,
                curPos = zoomLevel,
                isIndicatorVisible = isZoomEnabled,
                displayValues = zoomSteps,
                isFake = zoomFlag,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(40.dp)
                    .fillMaxHeight(),
                onPositionCommitted = { onIntent(Stream2Intent.ZoomRulerCommit(it)) }
            )
        }
        // When the ruler shows, the buttons move left by 46 dp, i.e. the 40 dp ruler width plus a
        // 6 dp gap, so they do not overlap it.
        val zoomButtonEndOffset = if (showZoomRuler) 46.dp else 0.dp
        // These flags only choose the pressed or normal icon; the zoom itself is driven by the
        // intents sent from ptzZoomPress.
        var zoomInPressed by remember { mutableStateOf(false) }
        var zoomOutPressed by remember { mutableStateOf(false) }
        // Step 1 zooms in; the button below uses -1 to zoom out.
        Image(
            painter = painterResource(
                if (zoomInPressed) {
                    R.mipmap.mip_zoom_in_press
                } else {
                    R.mipmap.mip_zoom_in
                }
            ),
            contentDescription = stringResource(R.string.ui_zoom_in),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = -zoomButtonEndOffset, y = 0.dp)
                .size(34.dp)
                .ptzZoomPress(
                    1,
                    { pressed -> zoomInPressed = pressed },
                    onIntent
                )
        )
        Image(
            painter = painterResource(
                if (zoomOutPressed) {
                    R.mipmap.mip_zoom_out_press
                } else {
                    R.mipmap.mip_zoom_out
                }
            ),
            contentDescription = stringResource(R.string.ui_zoom_out),
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = -zoomButtonEndOffset, y = 0.dp)
                .size(34.dp)
                .ptzZoomPress(
                    -1,
                    { pressed -> zoomOutPressed = pressed },
                    onIntent
                )
        )
    }
}

/**
 * The index prefix keeps keys distinct even if two slots shared a position.
 */
private fun presetItemKey(index: Int, item: PresetUiItem): String = "$index-${item.pos}"

/**
 * Holding the button sends ZoomControlPress(step) and its release ZoomControlRelease, as the live
 * zoom buttons do; the pressed flag swaps the icon.
 */
internal fun Modifier.ptzZoomPress(
    step: Int,
    onPressedChange: (Boolean) -> Unit,
    onIntent: (Stream2Intent) -> Unit
): Modifier = pointerInput(step) {
    // The gesture block restarts only when step changes, so it keeps the onPressedChange and
    // onIntent it captured when it first started.
    detectTapGestures(onPress = {
        onPressedChange(true)
        onIntent(Stream2Intent.ZoomControlPress(step))
        try {
            // The finally block runs whether the press ends normally or is cancelled, so a
            // cancelled press still clears the icon and sends ZoomControlRelease.
            tryAwaitRelease()
        } finally {
            onPressedChange(false)
            onIntent(Stream2Intent.ZoomControlRelease)
        }
    })
}

private fun onDismissPresetPanel(onIntent: (Stream2Intent) -> Unit) {
    onIntent(Stream2Intent.DismissPresetPanel)
}

/**
 * Sends the requested new mode, the negation of the current one.
 */
private fun onPresetEditModeClick(onIntent: (Stream2Intent) -> Unit, isEditMode: Boolean) {
    onIntent(Stream2Intent.PresetEditModeClick(!isEditMode))
}

/**
 * Picks the image source in this order: the item's local imagePath, then a built remote URL for
 * real presets when tid is set, otherwise none and the default picture.
 */
@Composable
fun presetImage(
    item: PresetUiItem,
    tid: String,
    modifier: Modifier = Modifier,
    imageLoader: ImageLoader? = null,
    onLoadStateChanged: (PresetImageLoadState) -> Unit = {}
) {
    val hasLocalImagePath = !item.imagePath.isNullOrBlank()
    // buildPresetImageUrl can return "" when no server matches, which takes the placeholder branch
    // below.
    val imageUrl = remember(item.pos, tid, item.isDefault, item.imagePath) {
        when {
            !item.imagePath.isNullOrBlank() -> item.imagePath
            !item.isDefault && tid.isNotBlank() -> buildPresetImageUrl(tid, item.pos)
            else -> ""
        }
    }
    // In preview, or with no source, the default picture is shown and no network load starts.
    if (LocalInspectionMode.current || imageUrl.isBlank()) {
        // FAILED is only reported for a real preset with a tid, i.e. when a remote URL was
        // expected but none could be built.
        if (!LocalInspectionMode.current && !item.isDefault && tid.isNotBlank()) {
            // Keyed by position and tid, so FAILED is sent once per pair and not on every
            // recomposition.
            LaunchedEffect(item.pos, tid) {
                onLoadStateChanged(PresetImageLoadState.FAILED)
            }
        }
        Image(
            painter = painterResource(R.mipmap.preset_pos_default_pic),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier
        )
        return
    }
    val context = LocalContext.current
    val loader = imageLoader ?: rememberPresetImageLoader()
    val imageSourceKey = imageUrl
    // Remote images are requested in their encrypted form first.
    var imageUrlForRequest by remember(hasLocalImagePath, imageSourceKey) {
        mutableStateOf(if (hasLocalImagePath) imageSourceKey else "$imageSourceKey.encrypt")
    }
    // The request goes out wrapped in EncryptedPresetImage only while it still differs from the
    // source key, so the fetcher registered for that type in rememberPresetImageLoader handles it;
    // after the fallback a plain String goes to the default fetchers.
    val requestData: Any = if (!hasLocalImagePath && imageUrlForRequest != imageSourceKey) {
        EncryptedPresetImage(imageUrlForRequest)
    } else {
        imageUrlForRequest
    }
    // Rebuilt when requestData changes, which starts a new load after the fallback; disk caching
    // is off and the memory cache key is built from the string form of requestData with a
    // "preset:" prefix.
    val model = remember(context, requestData) {
        ImageRequest.Builder(context)
            .data(requestData)
            .diskCachePolicy(CachePolicy.DISABLED)
            .memoryCacheKey("preset:$requestData")
            .placeholder(R.mipmap.preset_pos_default_pic)
            .error(R.mipmap.preset_pos_default_pic)
            .build()
    }
    // Placeholder and error drawables both use the default picture, so a failed load looks the
    // same as a missing one.
    AsyncImage(
        model = model,
        contentDescription = null,
        imageLoader = loader,
        contentScale = ContentScale.Crop,
        modifier = modifier,
        onLoading = { onLoadStateChanged(PresetImageLoadState.LOADING) },
        onSuccess = { onLoadStateChanged(PresetImageLoadState.SUCCESS) },
        onError = {
            // Fall back to the plain URL once the encrypted variant fails.
            if (!hasLocalImagePath && imageUrlForRequest != imageSourceKey) {
                // The first failure of the encrypted request switches to the plain URL without
                // reporting FAILED; only a failure of the plain URL or of a local path reports
                // FAILED.
                imageUrlForRequest = imageSourceKey
            } else {
                onLoadStateChanged(PresetImageLoadState.FAILED)
            }
        }
    )
}

/**
 * Builds the remote picture URL from a base chosen by the first matching case, e.g. base B, tid
 * "abc", pos 3 gives "B/preset_pos/abc-pos-3.jpg".
 */
private fun buildPresetImageUrl(
    tid: String,
    pos: Int
): String {
    // orEmpty turns a missing domain into "", which matches none of the substring checks and falls
    // to the empty base.
    val domain = UtilHttp.getInstance().domain.orEmpty()
    // The custom setting is checked first, and its trailing slashes are trimmed so the "/" added
    // by the format is not doubled: "x/" becomes "x/preset_pos/...".
    val baseUrl = when {
        // A server set by the env_select setting (a test or local server) also holds the pictures.
        UtilHttp.getInstance().isCustomEnv -> UtilSharedPre.getString2("env_select", "").trimEnd('/')
        // Substring checks run in this order, so a domain containing more than one of these
        // markers gets the first match.
        domain.contains("cloud-ap") -> "https://preset-pic-ap.camera-cloud.example"
        domain.contains("cloud-cn") -> "https://preset-pic-cn.camera-cloud.example"
        domain.contains("cloud-eur") -> "https://preset-pic-eu.camera-cloud.example"
        domain.contains("cloud-us") -> "https://preset-pic-us.camera-cloud.example"
        domain.contains("test-cn") -> "https://preset-pic-test.camera-cloud.example"
        else -> ""
    }
    // An empty base gives an empty URL instead of a relative path, which presetImage treats as
    // having no image.
    if (baseUrl.isBlank()) return ""
    // Locale.ENGLISH keeps the %d digits in ASCII whatever the device locale.
    return String.format(Locale.ENGLISH, "%s/preset_pos/%s-pos-%d.jpg", baseUrl, tid, pos)
}

/**
 * Registers a fetcher factory for EncryptedPresetImage requests and otherwise keeps the default
 * loader setup; it is remembered per Context, so each call site without a passed loader holds its
 * own instance.
 */
@Composable
fun rememberPresetImageLoader(): ImageLoader {
    val context = LocalContext.current
    return remember(context) {
        val components = ComponentRegistry.Builder()
            .add(PresetEncryptedImageFetcher.Factory(), EncryptedPresetImage::class.java)
            .build()
        ImageLoader.Builder(context)
            .components(components)
            .build()
    }
}

/**
 * Turns raw presets into one item per position from 1 to max(4, highest valid position), padding
 * gaps with placeholders; e.g. positions [2, 2, 6, 0] keep the first 2 and the 6, and give six
 * slots with placeholders at 1, 3, 4 and 5.
 */
private fun buildPresetItems(
    sourceItems: List<PresetUiItem>,
    title: String
): List<PresetUiItem> {
    // distinctBy keeps the first item for each position, so associateBy sees no duplicate keys;
    // positions of 0 or below are dropped.
    val validItems = sourceItems
        .filter { it.pos > 0 }
        .distinctBy { it.pos }
        .associateBy { it.pos }
    // An empty or all-invalid input still yields four placeholders, positions 1 to 4.
    val maxPos = maxOf(4, validItems.keys.maxOrNull() ?: 0)
    return (1..maxPos).map { pos ->
        validItems[pos] ?: PresetUiItem(
            pos = pos,
            name = title + pos,
            isChecked = false,
            isDefault = true
        )
    }.toMutableList().apply {
        // Only the first checked preset stays checked.
        val checkedCount = count { it.isChecked }
        // With zero or one checked item the list is returned unchanged.
        if (checkedCount <= 1) return@apply
        var hasKeptChecked = false
        // Walks in position order, keeps the first checked item and unchecks the rest through
        // copy; checked items at 2 and 5 leave only 2 checked.
        for (index in indices) {
            val item = this[index]
            if (!item.isChecked) continue
            if (hasKeptChecked) {
                this[index] = item.copy(isChecked = false)
            } else {
                hasKeptChecked = true
            }
        }
    }
}
