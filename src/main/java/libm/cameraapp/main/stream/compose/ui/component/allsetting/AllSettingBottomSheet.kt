/*
 * Shows a device settings sheet made of a row of tabs above a horizontal pager, where each page
 * shows the settings for one menu id. The selected index comes from AllSettingUiState, which the
 * caller owns. Tapping a tab and swiping the pager both report the choice back only through
 * onIntent as AllSettingMenuClick. Two effects then bring the tab row and the pager into line with
 * whatever index the state sends back.
 */
package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.getSidebarWidth
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.component.statbar.barHeight
import libm.cameraapp.main.stream.compose.ui.state.AllSettingMenuUi
import libm.cameraapp.main.stream.compose.ui.state.AllSettingUiState
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState

/**
 * Of its many parameters, only visible, isActionPanelOpen, allSettingState, onVisibleChange and
 * onIntent shape the sheet itself. The device flags are passed on unread to AllSettingContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllSettingBottomSheet(
    visible: Boolean,
    isActionPanelOpen: Boolean,
    allSettingState: AllSettingUiState,
    deviceProperty: PropertyDataUiState,
    effectiveSdState: Int,
    showSdUsedPercent: Boolean,
    isDeviceHost: Boolean,
    canModifySettings: Boolean,
    isAovDevice: Boolean,
    isSlalarm: Boolean,
    isInfrared: Boolean,
    isConsumption: Boolean,
    isPir: Boolean,
    isCall: Boolean,
    isLPR: Boolean,
    isPersonTrack: Boolean,
    isSystemTalkUnsupported: Boolean,
    isUpSideDown: Boolean,
    isFlipNotSupport: Boolean,
    isSettingLedNotSupport: Boolean,
    isZoom: Boolean,
    isDigitalZoom: Boolean,
    isAiRectDoNotShow: Boolean,
    isAlarmControlSupported: Boolean,
    isEnergySaving: Boolean,
    is4G: Boolean,
    canBuyCloud: Boolean,
    isAllTimePowerModeHidden: Boolean,
    deviceVersionCode: Int,
    title: String,
    onVisibleChange: () -> Unit,
    onIntent: (Stream2Intent) -> Unit
) {
    // Returning here removes the sheet and its remembered sheet, pager and list states from
    // composition. Reopening therefore starts again from allSettingState.selectedMenuIndex.
    if (!visible) return

    // With skipPartiallyExpanded there is no half-open state, and sheetGesturesEnabled is false
    // below, so the sheet cannot be dragged at all.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    val coroutineScope = rememberCoroutineScope()
    
    val menus = allSettingState.menus
    
    val configuration = LocalConfiguration.current
    // The column gets a fixed height. With the action panel open it is the sidebar width minus the
    // status bar height; otherwise it is half the screen, so an 800dp tall screen gives 400dp.
    val height = if (isActionPanelOpen) {
        getSidebarWidth() - barHeight
    } else {
        configuration.screenHeightDp.dp / 2
    }
    
    // Pager 状态管理
    val initialSelectedIndex = allSettingState.selectedMenuIndex.coerceIn(0, (menus.size - 1).coerceAtLeast(0))
    // initialPage is read only on first composition, but the pageCount lambda reads menus each
    // time, so the page count follows list changes. The clamp above keeps the start page valid: 5
    // menus with index 7 gives 4, and an empty list gives the range 0..0 and so 0.
    val pagerState = rememberPagerState(
        initialPage = initialSelectedIndex,
        pageCount = { menus.size }
    )
    
    // LazyRow 滚动状态
    val lazyListState = rememberLazyListState()
    
    // 最新的选中索引
    val selectedMenuIndex by rememberUpdatedState(allSettingState.selectedMenuIndex)
    
    // 监听 Pager 页面变化，更新选中项
    LaunchedEffect(pagerState, menus) {
        // This effect restarts whenever a new menus list arrives, and does nothing while it is
        // empty.
        if (menus.isEmpty()) return@LaunchedEffect
        
        // targetPage switches to the destination as soon as a swipe settles, before the animation
        // ends. selectedMenuIndex comes through rememberUpdatedState, so this long-running
        // collector compares against the latest index without restarting. When the page already
        // equals that index, as after the second effect moves the pager, no intent is sent.
        snapshotFlow { pagerState.targetPage }
            .distinctUntilChanged()
            .collect { page ->
                if (page != selectedMenuIndex) {
                    // getOrNull skips a page number that is past the end of the current list.
                    menus.getOrNull(page)?.let { menu ->
                        onIntent(Stream2Intent.AllSettingMenuClick(menu.id))
                    }
                }
            }
    }
    
    // 当选中项变化时，滚动 LazyRow 到选中项位置并更新 Pager
    LaunchedEffect(allSettingState.selectedMenuIndex, menus.size) {
        // This effect is keyed on the index and the list size, so a change to either re-aligns the
        // tab row and the pager.
        if (menus.isEmpty()) return@LaunchedEffect
        
        // The index is clamped for lookup only; a stored -1 scrolls to item 0.
        val targetIndex = allSettingState.selectedMenuIndex.coerceIn(0, menus.size - 1)
        // This call suspends until the row scroll finishes, so the pager step below runs
        // afterwards. A new key value cancels the effect and restarts it.
        lazyListState.animateScrollToItem(targetIndex)
        
        // 当选中项通过 LazyRow 改变时，同步更新 Pager（如果切换不同）
        if (!pagerState.isScrollInProgress && targetIndex != pagerState.currentPage) {
            // The pager is left alone while the user is dragging it, and also when it already
            // shows the target page.
            pagerState.animateScrollToPage(targetIndex)
        }
    }

    // Dismissal only calls onVisibleChange; the caller must set visible to false to close the
    // sheet. The transparent scrim keeps the screen behind visible.
    ModalBottomSheet(
        onDismissRequest = onVisibleChange,
        sheetState = sheetState,
        sheetGesturesEnabled = false,
        containerColor = AppColors.background,
        scrimColor = Color.Transparent,
        dragHandle = null,
        properties = ModalBottomSheetProperties(false, true),
        shape = RoundedCornerShape(0.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(height = height)
        ) {
            // 水平滚动的所有设置菜单项（LazyRow）
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                state = lazyListState,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // menus.indexOf finds the first equal entry, so equal duplicate menu items would
                // all resolve to the first one's index.
                items(menus) { menuUi ->
                    val isSelected = menus.indexOf(menuUi) == allSettingState.selectedMenuIndex
                    AllSettingTabItem(
                        ui = menuUi,
                        isSelected = isSelected,
                        onClick = {
                            val index = menus.indexOf(menuUi)
                            if (index >= 0) {
                                // A tab tap does two things: it reports the menu id, and it moves
                                // the pager directly instead of waiting for the state to change.
                                onIntent(Stream2Intent.AllSettingMenuClick(menuUi.id))
                                // 切换到对应的 Pager 页面
                                coroutineScope.launch {
                                    // This scope belongs to the composition, so a running page
                                    // animation is cancelled when the sheet leaves it.
                                    pagerState.animateScrollToPage(index)
                                }
                            }
                        }
                    )
                }
            }
            
            // 间隔
            Spacer(modifier = Modifier.height(8.dp))
            
            // 可滑动的设置内容页（HorizontalPager）
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) { page ->
                val menuId = menus.getOrNull(page)?.id ?: return@HorizontalPager
                // Each page remembers its own vertical scroll state and scrolls inside the
                // fixed-height pager area.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppColors.primaryContainer)
                        .verticalScroll(
                            rememberScrollState()
                        )
                ) {
                    // The arguments are positional and mostly Booleans, so their order must match
                    // AllSettingContent's parameter list exactly. A swapped pair would still
                    // compile.
                    AllSettingContent(
                        menuId,
                        deviceProperty,
                        allSettingState.operationRollbackVersion,
                        allSettingState.pendingSettingValues,
                        effectiveSdState,
                        showSdUsedPercent,
                        isDeviceHost,
                        canModifySettings,
                        isAovDevice,
                        isSlalarm,
                        isInfrared,
                        isConsumption,
                        isPir,
                        isCall,
                        isLPR,
                        isPersonTrack,
                        isSystemTalkUnsupported,
                        isUpSideDown,
                        isFlipNotSupport,
                        isSettingLedNotSupport,
                        isZoom,
                        isDigitalZoom,
                        isAiRectDoNotShow,
                        isAlarmControlSupported,
                        isEnergySaving,
                        is4G,
                        canBuyCloud,
                        isAllTimePowerModeHidden,
                        deviceVersionCode,
                        allSettingState.zoomCalibrationTimeoutSeconds,
                        title,
                        onIntent
                    )
                }
            }
        }
    }
}

/**
 * Draws one 70dp square tab cell. Selection changes both the icon resource and the shared color of
 * icon and label.
 */
@Composable
private fun AllSettingTabItem(
    ui: AllSettingMenuUi,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val iconColor = if (isSelected) AppColors.blueAccent else AppColors.darkSurface
    // The resolved title serves as both the visible label and the icon's content description.
    val title = stringResource(ui.titleRes)
    Column(
        modifier = Modifier
            .size(70.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // weight(1f) gives the icon box whatever height the label leaves in the 70dp cell, and
        // centers the icon within it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(top = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(
                    id = if (isSelected) {
                        ui.selectedIconRes
                    } else {
                        ui.iconRes
                    }
                ),
                contentDescription = title,
                modifier = Modifier.size(
                    28.dp,
                ),
                tint = iconColor
            )
        }
        
        // 设置名称
        Text(
            title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            color = iconColor
        )
    }
}
