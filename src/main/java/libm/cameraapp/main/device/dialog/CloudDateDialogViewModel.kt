/*
 * Holds the state behind a month-calendar dialog that marks which days have cloud recordings.
 * setCloudDateList stores the recording times, builds a per-day lookup map on an IO coroutine,
 * then on the main thread fixes the year range and clears the month cache before asking
 * updateDateItems for a grid. updateDateItems builds or reuses a 42-cell base grid for one
 * year-month on a Default coroutine, then overlays future, selected and clickable flags and posts
 * the result. selectDate, nextMonth and previousMonth change the shared selection or year/month
 * fields and then rebuild the grid. cloudDates and dateHasData are written from one background
 * coroutine and read from another, and monthItemCache is a ConcurrentHashMap for the same reason.
 */
package libm.cameraapp.main.device.dialog

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libp.camera.player.data.CloudDate
import libp.camera.res.R

// CloudDateDialogViewModel.kt - 云录像日期选择弹窗的ViewModel
class CloudDateDialogViewModel(application: Application) : AndroidViewModel(application) {
    //当前显示的年份，默认今年
    private val yearData: MutableLiveData<Int?> = MutableLiveData(Calendar.getInstance().get(Calendar.YEAR))
    //默认今天的月份
    private val monthData = MutableLiveData<Int?>(Calendar.getInstance().get(Calendar.MONTH) + 1)
    /**
     * Sorted, de-duplicated years found in cloudDates, filled only by updateYearRange.
     */
    private val yearOptions: MutableLiveData<List<Int>> = MutableLiveData()
    // 日期网格数据（6行7列 = 42项）
    private val dateItemsData: MutableLiveData<List<CloudDateItem>> = MutableLiveData(emptyList())
    // 云录像日期列表
    private var cloudDates: List<CloudDate> = emptyList()
    //当前选中的日期
    private val selectedItemData: MutableLiveData<CloudDateItem> = MutableLiveData()
    // 加载状态
    private val loading: MutableLiveData<Boolean> = MutableLiveData(false)
    // 错误信息
    private val errorMessage: MutableLiveData<String?> = MutableLiveData(null)
    // 月度日期缓存 - key: "2023-9", value: List<CloudDateItem>
    private val monthItemCache = ConcurrentHashMap<String, MutableList<CloudDateItem>>()
    /**
     * minYear and maxYear stay 0 until a non-empty list has been processed; the month navigation
     * methods treat 0 as no limit.
     */
    private var minYear: Int = 0
    private var maxYear: Int = 0
    private var defaultDay: Int = 0
    /**
     * The selected year, month and day come only from selectDate, and the grid compares them to
     * set isSelected. While they are all 0, no real day matches, because real cells have dayInt of
     * 1 or more.
     */
    private var selectedMonth: Int = 0
    private var selectedYear: Int = 0
    private var selectedDay: Int = 0
    // 日期数据存在映射：key = "yyyy-MM-dd", value = true 表示有数据
    // 用于快速查询某一天是否有录像，O(1) 时复杂度
    private var dateHasData: Map<String, Boolean> = emptyMap()
    // 构建日期数据映射：根据 cloudDates 构建 "yyyy-MM-dd" -> true 的映射表
    //
    // 日期格式：
    // - 使用 "yyyy-MM-dd" 格式（如 "2026-01-15"），便于快速查找
    // - key = 格式化的日期字符串，value = true 表示有数据
    //
    private fun buildDateHasDataMap() {
        // 创建日期格式化器：用于将时间戳转换为 "yyyy-MM-dd" 格式
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        // The map is filled locally and assigned in one step, so readers on other threads see
        // either the old map or the complete new one. updateDateItems relies on this reference
        // change to tell whether the data was rebuilt while it worked.
        val map = mutableMapOf<String, Boolean>()

        // 遍历所有云录像日期，构建映射表
        cloudDates.forEach { cloudDate ->
            // 将时间戳（秒）转换为毫秒，然后格式化为日期字符串
            val dateStr = dateFormat.format(Date(cloudDate.time * 1000L))
            // Several recordings on the same day fall on one key, so each day is stored once. The
            // time zone is the device default of SimpleDateFormat.
            map[dateStr] = true
        }
        dateHasData = map
    }
    //更新年月显示标签
    private fun updateMonthYearLabel() {
        val year = yearData.value ?: 0
        val month = monthData.value ?: 0
        // The format resource receives year then month as arguments, and a null value is shown as
        // 0. postValue lets this run from any thread.
        val format =  getApplication<Application>().getString(R.string.cloud_date_month_year_format)
        monthYearLabel.postValue(String.format(format, year, month))
    }
    // 清除缓存（当数据变化时调用）
    private fun clearCache() {
        Log.d("CloudDateDialog", "Clearing all cache")
        // Cached base grids hold hasData flags taken from the old map, so they must be dropped
        // whenever the data changes.
        monthItemCache.clear()
    }
    // 根据云录像日期计算可选年份及最小/最大年份
    private fun updateYearRange() {
        // A set keeps each year once. For example, recordings in 2022, 2022 and 2023 give the list
        // [2022, 2023].
        val years = mutableSetOf<Int>()
        val calendar = Calendar.getInstance()
        cloudDates.forEach { cloudDate ->
            calendar.setTimeInMillis(cloudDate.time * 1000L)
            years.add(calendar.get(Calendar.YEAR))
        }
        val yearList = years.sorted()
        yearOptions.postValue(yearList)
        // With an empty list, minYear, maxYear and yearData keep their previous values.
        if (yearList.isNotEmpty()) {
            // minYear and maxYear take the first and last years of the sorted list.
            minYear = yearList.first()
            maxYear = yearList.last()

            // 检查当前年份是否在新的范围内，如果不在则重置为最小年份
            val currentYear = yearData.value ?: Calendar.getInstance().get(Calendar.YEAR)
            // For example, if the shown year is 2025 and the data covers 2022 to 2023, the shown
            // year resets to 2022; the month is left as it was. setValue here requires the main
            // thread, which setCloudDateList provides.
            if (currentYear < minYear || currentYear > maxYear) {
                yearData.value = minYear
            }
        }
    }
    //检查指定日期是否有数据
    private fun hasDataOn(year: Int, month: Int, day: Int): Boolean {
        // The key must match the yyyy-MM-dd keys built from cloudDates. For example, (2026, 1, 5)
        // becomes "2026-01-05", and a missing key counts as no data.
        val targetDateStr = String.format("%04d-%02d-%02d", year, month, day)
        return dateHasData[targetDateStr] ?: false
    }
    // 设置正确的云录像数据（协程版本）
   fun setCloudDateList(data: List<CloudDate>) {
       // The map is rebuilt before the main-thread block, so any grid built after clearCache sees
       // the new hasData values.
       viewModelScope.launch(Dispatchers.IO) {
           Log.d("CloudDateDialog", "setCloudDateList called with ${data.size} items")
           loading.postValue(true)
           cloudDates = data
           buildDateHasDataMap()
           errorMessage.postValue(null)

           // The main thread is needed because updateYearRange and the branch below call setValue
           // on LiveData.
           withContext(Dispatchers.Main) {
               // 更新年份范围
               updateYearRange()
               clearCache()

               // 更新月份标签
               updateMonthYearLabel()

               // 初始化默认月份数据 - 使用中国时区
               if (yearData.value == null || monthData.value == null) {
                   val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
                   yearData.value = calendar.get(Calendar.YEAR)
                   monthData.value = calendar.get(Calendar.MONTH) + 1
                   updateMonthYearLabel()
           }
           // This call has no arguments, so it reads yearData and monthData, which were set
           // synchronously on the main thread above.
           updateDateItems()
           }
           // updateDateItems runs in its own coroutine and posts its own loading values, so the
           // two coroutines' flag updates can interleave.
           loading.postValue(false)
       }
   }
    // 选择日期：记录选中的年月日并刷新日期网格
    fun selectDate(year: Int, month: Int, day: Int) {
        // Only the selection fields change here. yearData and monthData are not updated, so later
        // paging starts from the month held in LiveData, not from the month passed in.
        selectedYear = year
        selectedMonth = month
        selectedDay = day
        updateDateItems(year, month, day)
    }
    // 更新日期网格数据
    // 功能：生成指定月份的日期网格数据
    // 策略：优先从缓存获取 -> 缓存未命中则计算生成 -> 更新选中状态并返回
    fun updateDateItems(
        year: Int? = null,
        month: Int? = null,
        selectedDay: Int? = null
    ) {
        // 使用协程在后台线程处理数据，避免阻塞主线程
        viewModelScope.launch(Dispatchers.Default) {
            // Work runs on Default, so every LiveData write in this coroutine must use postValue.
            Log.d("CloudDateDialog", "updateDateItems called on thread: ${Thread.currentThread().name}")
            try {
                // 设置加载状态
                loading.postValue(true)
                // ========== 1. 获取中国时区下的当前日期（作为基准日期）==========
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
                calendar.firstDayOfWeek = Calendar.SUNDAY
                val currentYear = calendar.get(Calendar.YEAR)
                val currentMonth = calendar.get(Calendar.MONTH) + 1
                val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
                // ========== 2. 参数处理：如果传入了参数就使用，否则使用 LiveData 中的值 ==========
                // - 支持两种使用场景：
                //   a) 直接调用：传入具体的 year/month/selectedDay 参数
                //   b) 通过 LiveData 调用：参数为 null，使用 LiveData 中保存的值
                // - null 时使用默认值：年份=当前年份，月份=当前月份，日期=默认值或当前天
                val targetYear = year ?: yearData.value ?: currentYear
                val targetMonth = month ?: monthData.value ?: currentMonth
                val finalSelectedDay = selectedDay ?: defaultDay.takeIf { it > 0 } ?: currentDay
                Log.d(
                    "CloudDateDialog",
                    "updateDateItems: year=$targetYear, month=$targetMonth, selectedDay=$finalSelectedDay, currentDay=$currentDay"
                )
                // ========== 3. 加载逻辑：先检查缓存，缓存未命中则计算 ==========
                // 缓存 key：使用 "year-month" 格式，如 "2026-1"
                val cacheKey = "$targetYear-$targetMonth"
                val baseItemList =
                    monthItemCache[cacheKey] ?: run {
                        // 缓存未命中，需要重新计算生成基础日期网格数据
                        val dataSnapshot = dateHasData
                        // ========== 4. 获取指定月份的日历信息 ==========
                        val targetCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
                        targetCalendar.firstDayOfWeek = Calendar.SUNDAY
                        targetCalendar.set(Calendar.YEAR, targetYear)
                        // Calendar 的月份是 0-11，所以需要 month - 1
                        targetCalendar.set(Calendar.MONTH, targetMonth - 1)
                        targetCalendar.set(Calendar.DAY_OF_MONTH, 1) // 设置为 1 日，方便计算首天位置
                        // Calendar 的星期是 1=周日, 2=周一, ..., 7=周六
                        // 我们需要 0-6 的索引，所以 -1
                        val firstDayOfWeek = targetCalendar.get(Calendar.DAY_OF_WEEK) - 1
                        // The real month length is used, so February 2024 yields 29 and February
                        // 2023 yields 28.
                        val daysInMonth = targetCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                        Log.d("CloudDateDialog", "firstDayOfWeek=$firstDayOfWeek, daysInMonth=$daysInMonth")
                        // ========== 5. 生成基础日期网格数据 ==========
                        // 日历网格最多 6 行 × 7 列 = 42 个格子
                        val baseList = mutableListOf<CloudDateItem>()

                        // 步骤1：在月初插入填充项（首天之前的空格子）
                        // 例如：如果 1 号是周三，索引 0-2 需要填充
                        for (i in 0 until firstDayOfWeek) {
                            // Blank cells have dayInt 0 and an empty day string, and all their
                            // flags are false, so they are never future, selected or clickable.
                            baseList.add(CloudDateItem(targetYear, targetMonth, "", 0, false, false, false, false))
                        }
                        // 步骤2：添加本月所有日期（1-31）
                        for (day in 1..daysInMonth) {
                            // 检查这一天是否有云录像数据
                            val hasRecord = if (cloudDates.isNotEmpty()) {
                                // The lookup reads the current dateHasData, not the snapshot taken
                                // above.
                                hasDataOn(targetYear, targetMonth, day)
                            } else false
                            Log.d("CloudDateDialog", "Day $day: hasData=$hasRecord")

                            baseList.add(
                                CloudDateItem(
                                    year = targetYear,
                                    month = targetMonth,
                                    day = day.toString(),
                                    dayInt = day,
                                    hasData = hasRecord,
                                    isSelected = false, // 基准数据不标记选中，选中状态在后续步骤中更新
                                    isFuture = false,   // 基准数据不标记未来，未来状态在后续步骤中更新
                                    isClickable = true, // 默认可点击，后续步骤会根据日期判断是否可点击
                                )
                            )
                        }
                        // 步骤3：在月末插入填充项（尾部的空格子）
                        // 总共需要 42 个格子（6行×7列），计算还需要添加多少个
                        val remainingCells = 42 - baseList.size
                        Log.d(
                            "CloudDateDialog",
                            "Total items: ${baseList.size}, remainingCells: $remainingCells"
                        )
                        for (i in 0 until remainingCells) {
                            baseList.add(CloudDateItem(targetYear, targetMonth, "", 0, false, false, false, false))
                        }
                        // 步骤4：将基准列表存入缓存，供下次快速访问
                        if (dateHasData === dataSnapshot) monthItemCache[cacheKey] = baseList
                        baseList
                    }
                // ========== 5. 更新每个日期项的状态（未来、选中、可点击）==========
                // 注意：始终基于缓存的基准数据来更新状态，而不是基于旧的 dateItemsData
                // - 缓存的基准数据中只记录"是否有数据"，不反映"选中状态"和"可点击状态"
                // - 该逻辑会为每个项计算这些状态，生成最终数据
                val updatedItemList =
                    baseItemList.map { item ->
                        if (item.dayInt == 0) {
                            // 填充项：无日期，不标记选中
                            item.copy(isSelected = false)
                        } else {
                            // 普通日期项：根据日期与当前日期的关系来判断状态
                            // 只有中国时区的今天及之前的日期可点击，未来日期不可点击
                            val isFuture =
                                targetYear > currentYear || // 未来年份
                                        (targetYear == currentYear && targetMonth > currentMonth) || // 同年未来月份
                                        (targetYear == currentYear &&
                                                targetMonth == currentMonth &&
                                                item.dayInt > currentDay) // 今天之后的日期
                            item.copy(
                                // 是否是未来日期
                                isFuture = isFuture,
                                // 是否被选中：与最后一次选择的日期相同
                                isSelected =
                                    item.year == selectedYear &&
                                            item.month == selectedMonth &&
                                            item.dayInt == this@CloudDateDialogViewModel.selectedDay,
                                // 是否可点击
                                isClickable = !isFuture,
                            )
                        }
                    }
                Log.d(
                    "CloudDateDialog",
                    "Final items count: ${updatedItemList.size}, selectedDay: $finalSelectedDay"
                )
                // 更新选中日期项
                updatedItemList.firstOrNull { it.isSelected }?.let {
                    // If the shown month contains no selected day, selectedItemData keeps its
                    // previous value.
                    selectedItemData.postValue(it)
                }
                Log.d("CloudDateDialog", "Posting date items to LiveData")
                dateItemsData.postValue(updatedItemList)
            } catch (e: Exception) {
                // On any exception, the grid is cleared to an empty list and a message is posted;
                // the finally block still resets loading.
                Log.e("CloudDateDialog", "Error in updateDateItems: ${e.message}", e)
                errorMessage.postValue("日期数据处理失败: ${e.message}")
                dateItemsData.postValue(emptyList())
            } finally {
                loading.postValue(false)
            }
        }
    }
    /**
     * The label is declared after the methods, but it is read only from methods, which run once
     * construction has finished.
     */
    val monthYearLabel: MutableLiveData<String> = MutableLiveData("")
    val monthDataLiveData: MutableLiveData<Int?> get() = monthData
    val yearDataLiveData: MutableLiveData<Int?> get() = yearData
    val dateItemsDataLiveData: MutableLiveData<List<CloudDateItem>> get() = dateItemsData
    val errorMessageLiveData: MutableLiveData<String?> get() = errorMessage
    val selectedItemDataLiveData: MutableLiveData<CloudDateItem> get() = selectedItemData
    val loadingLiveData: MutableLiveData<Boolean> get() = loading

    /**
     * This method calls setValue, so it must be called on the main thread.
     */
    fun nextMonth() {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        val currentYear = yearData.value ?: calendar.get(Calendar.YEAR)
        val currentMonth = monthData.value ?: (calendar.get(Calendar.MONTH) + 1)

        // 如果当前年份已超过最大年份，不能往后翻页
        if (maxYear > 0 && currentYear > maxYear) {
            return
        }

        // 往后翻一个月
        if (currentMonth == 12) {
            // 12月 -> 下一年的1月
            val nextYear = currentYear + 1
            // When maxYear is 0, there is no upper limit. In December of maxYear, the method
            // returns without any change, so the label and grid are not rebuilt.
            if (maxYear == 0 || nextYear <= maxYear) {
                yearData.value = nextYear
                monthData.value = 1
            } else {
                // 超出最大年份，不允许
                return
            }
        } else {
            // 非12月 -> 下一个月
            monthData.value = currentMonth + 1
        }
        updateMonthYearLabel()
        // The whole cache is cleared on every page change, so each month's grid is rebuilt from
        // the current map.
        monthItemCache.clear()
        // defaultDay is used only when it is positive; otherwise null is passed and
        // updateDateItems falls back to today's day.
        updateDateItems(selectedDay = defaultDay.takeIf { it > 0 })
    }

    /**
     * This method calls setValue, so it must be called on the main thread.
     */
    fun previousMonth() {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        val currentYear = yearData.value ?: calendar.get(Calendar.YEAR)
        val currentMonth = monthData.value ?: (calendar.get(Calendar.MONTH) + 1)

        // 往前翻一个月
        if (currentMonth == 1) {
            // 1月 -> 上一年的12月
            val previousYear = currentYear - 1
            // When minYear is 0, there is no lower limit. In January of minYear, the method
            // returns and the view stays on that month.
            if (minYear == 0 || previousYear >= minYear) {
                yearData.value = previousYear
                monthData.value = 12
            } else {
                // 超出最小年份，不允许
                return
            }
        } else {
            // 非1月 -> 上一个月
            monthData.value = currentMonth - 1
        }
        updateMonthYearLabel()
        // The whole cache is cleared on every page change, as in nextMonth, so the grid is rebuilt
        // with current data.
        monthItemCache.clear()
        updateDateItems(selectedDay = defaultDay.takeIf { it > 0 })
    }
}
