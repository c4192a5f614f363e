/*
 * Draws the top row of the today screen: a title, a student line, an offline-cache badge and a
 * refresh button. It reads me, fromCache and loading, and passes every state holder, the scope and
 * the view model to refreshAction for the click.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.GateData
import com.obderix.app.data.MeData
import com.obderix.app.data.QuizInfo
import com.obderix.app.data.TodayData
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.components.Pill
import com.obderix.app.ui.theme.ink
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.warning
import kotlinx.coroutines.CoroutineScope

class TodayScreenHeader(
    private val me: MutableState<MeData?>,
    private val fromCache: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val vm: AppViewModel,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val today: MutableState<TodayData?>,
    private val quiz: MutableState<QuizInfo?>,
    private val gate: MutableState<GateData?>
) {
    @Composable
    fun LazyItemScope.Content() {
        Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the text column take the leftover width, so the badge and button sit
            // at the right edge.
            Column(Modifier.weight(1f)) {
                Text("今日任务", color = ink, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                // Shows the student's name and grade, such as name · 3 年级 for grade 3, and falls
                // back to the fixed label when me or its student is null.
                Text(me.value?.student?.let { "${it.name} · ${it.grade} 年级" } ?: "家庭背书", color = muted, fontSize = 13.sp)
            }
            // The badge appears only while fromCache is true.
            if (fromCache.value) Pill("离线缓存", warning, Color(0xFFFFF4DE))
            // The button is disabled while loading is true, and refreshIcon also receives loading.
            IconButton(onClick = refreshAction(scope, vm, loading, error, me, fromCache, today, quiz, gate), enabled = !loading.value) { refreshIcon(loading) }
        }
    }
}
