/*
 * Renders a study statistics page from two repository calls: a seven-day overview and per-course
 * mastery. StatsScreen owns four remembered states and hands them, together with the loadStats
 * function, to StatsLoadAction; that action runs on first composition and again from the retry
 * button. loadStats writes loading, error, overview and course values into those states, and each
 * write recomposes the screen. Once an overview exists, the screen draws stat tiles, a trend chart
 * (TrendBars), quiz scores and one progress card per course.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.CourseStat
import com.obderix.app.data.OverviewData
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.ErrorBox
import com.obderix.app.ui.components.LoadingBox
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.brandSoft
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.pageBg
import kotlinx.coroutines.launch

@Composable
fun StatsScreen(vm: AppViewModel, modifier: Modifier = Modifier) {
    // The states are created inside remember so they survive recomposition, and they are passed to
    // loadStats as MutableState objects so it can write them directly.
    val overviewState = remember { mutableStateOf<OverviewData?>(null) }
    val coursesState = remember { mutableStateOf<List<CourseStat>>(emptyList()) }
    val loadingState = remember { mutableStateOf(true) }
    // Error starts as an empty string rather than null; a blank error shown in the error box
    // becomes the text "暂无统计".
    val errorState = remember { mutableStateOf<String?>("") }
    val overview by overviewState; val courses by coursesState; val loading by loadingState; val error by errorState
    val scope = rememberCoroutineScope()
    val load = StatsLoadAction(vm, loadingState, errorState, overviewState, coursesState, ::loadStats)
    // Keyed on Unit, so the first load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { load(this) }

    // The spinner shows only while there is no overview; a reload after data has arrived keeps the
    // old content on screen.
    if (loading && overview == null) { LoadingBox(modifier); return }
    // The retry click is not a suspend context, so it starts the load on the screen's remembered
    // coroutine scope.
    if (overview == null) { ErrorBox((error ?: "").ifBlank { "暂无统计" }, { scope.launch { load(this) } }, modifier); return }
    // Both early returns above leave overview non-null here, so the assertion holds.
    val ov = overview!!

    Column(
        modifier = modifier.fillMaxSize().background(pageBg).verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(top = 16.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("学习统计", fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            Text("近 7 天", color = muted, fontSize = 12.sp)
        }

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            StatTile("今日完成", "${ov.cards.todayDone}/${ov.cards.todayTotal}", Modifier.weight(1f))
            StatTile("连续天数", "${ov.cards.streak} 天", Modifier.weight(1f))
            StatTile("已掌握", "${ov.cards.mastered}", Modifier.weight(1f))
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Divides the millisecond count by 60000 to show minutes.
            StatTile("学习时长", "${ov.cards.learnedMsToday / 60000} 分钟", Modifier.weight(1f))
            StatTile("门禁", "${ov.cards.gateCountToday} 次", Modifier.weight(1f))
            StatTile("题库总数", "${ov.cards.totalEntries}", Modifier.weight(1f))
        }

        Spacer(Modifier.height(14.dp))
        SectionCard {
            Column {
                Text("近 7 天完成趋势", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(12.dp))
                TrendBars(ov)
            }
        }

        Spacer(Modifier.height(14.dp))
        SectionCard {
            Column {
                Text("小测", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.Top) {
                    // A null score shows as "-" instead of a number.
                    Text("最近得分：${ov.quiz.lastScore?.toInt()?.toString() ?: "-"}", color = muted, fontSize = 13.sp)
                    Text("7 天平均：${ov.quiz.avg7d?.toInt()?.toString() ?: "-"}", color = muted, fontSize = 13.sp)
                }
            }
        }

        Spacer(Modifier.height(14.dp))
        Text("课程掌握率", modifier = Modifier.padding(bottom = 8.dp), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        // One card per course in list order; an empty list leaves only the heading.
        for (c in courses) {
            SectionCard {
                Column {
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(c.name, modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        Text("${c.mastered}/${c.total}", color = muted, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(
                        progress = CourseProgressFraction(c),
                        modifier = Modifier.fillMaxWidth().height(7.dp),
                        color = brand,
                        trackColor = brandSoft,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Fetches the overview before the course stats. If courseStats throws after overview succeeds, the
 * overview stays set and courses keeps its previous value. The error text is then stored but not
 * shown, because the error box appears only while overview is null.
 */
internal suspend fun loadStats(
    vm: AppViewModel,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    overview: MutableState<OverviewData?>,
    courses: MutableState<List<CourseStat>>,
) {
    // Clears any earlier error before each attempt, so a retry starts from the blank state.
    loading.value = true; error.value = ""
    try {
        overview.value = vm.repo.overview(7)
        courses.value = vm.repo.courseStats()
    } catch (e: Exception) {
        // An exception with no message falls back to "加载失败".
        error.value = e.message ?: "加载失败"
    } finally { loading.value = false }
}

/**
 * Shows the value large in the brand color with its label underneath; the caller sets the width
 * through the modifier.
 */
@Composable
private fun StatTile(label: String, value: String, modifier: Modifier = Modifier) {
    SectionCard(modifier) {
        Column {
            Text(value, color = brand, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(label, color = muted, fontSize = 12.sp)
        }
    }
}

@Composable
private fun TrendBars(ov: OverviewData) {
    // Every bar is scaled against the largest daily total, floored at 1 so the division cannot be
    // by zero. An empty trend list also gives 1.
    val max = ov.trend.maxOfOrNull { it.total }?.coerceAtLeast(1) ?: 1
    Row(
        modifier = Modifier.fillMaxWidth().height(130.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        for (p in ov.trend) {
            // The fraction is done divided by the shared max, not by that day's own total. With
            // totals 4 and 10 and 5 done on the second day, max is 10 and frac is 0.5.
            val frac = if (p.total > 0) p.done.toFloat() / max else 0f
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Height is 8dp plus 76dp times frac, so frac 0.5 gives 46dp and a zero-total day
                // still draws an 8dp stub. Days with nothing done use the soft color.
                Box(
                    modifier = Modifier.fillMaxWidth().height((8 + 76 * frac).dp)
                        .background(if (p.done > 0) brand else brandSoft, RoundedCornerShape(5.dp)),
                )
                Spacer(Modifier.height(4.dp))
                // Only the last two characters of the day string are shown under each bar.
                Text(p.day.takeLast(2), color = muted, fontSize = 9.sp)
            }
        }
    }
}
