/*
 * Loads the signed-in profile once through vm.repo.me() and draws it as a header card, three count
 * tiles and a list of rows. Each row pushes Reminder, History or About onto the view model's
 * stack. Loading state, error text and the loaded data are local remembered state. The first load
 * starts from a LaunchedEffect, and retries from the error box run the same load in a remembered
 * coroutine scope. An API error with code 20004 is not shown; it is handed to vm.authExpired(),
 * which clears the stored session and the screen stack.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import com.obderix.app.data.ApiException
import com.obderix.app.data.MeData
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import com.obderix.app.ui.components.ErrorBox
import com.obderix.app.ui.components.LoadingBox
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.brandSoft
import com.obderix.app.ui.theme.muted
import com.obderix.app.ui.theme.pageBg
import kotlinx.coroutines.launch
import java.io.IOException

// ═══════════════════════════════════════════════════════════════════════
// 我的 — 绑定的学生、今日数字、提醒 / 历史 / 关于入口
// ═══════════════════════════════════════════════════════════════════════
@Composable
fun ProfileScreen(vm: AppViewModel, modifier: Modifier = Modifier) {
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    var me by remember { mutableStateOf<MeData?>(null) }
    val scope = rememberCoroutineScope()

    suspend fun load() {
        // Clearing error first means a retry that fails for another reason shows only its own
        // message.
        loading = true; error = ""
        try {
            me = vm.repo.me().data
        } catch (e: ApiException) {
            // Any other API error keeps the server's message. A null message becomes empty and is
            // then shown as 加载失败 below.
            if (e.code == 20004) vm.authExpired() else error = e.message ?: ""
        } catch (e: IOException) {
            // Network failures get a fixed message instead of the exception text.
            error = "网络连接失败，请检查网络"
        } finally { loading = false }
    }
    // Keyed on Unit, so it runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { load() }

    // The spinner needs both loading and no data, so once me is set the page is drawn even while
    // loading is true.
    if (loading && me == null) { LoadingBox(modifier); return }
    // Reaching here with no data means the load ended without success. The retry lambda launches
    // load() in the remembered scope because onRetry is not a suspend call.
    if (me == null) { ErrorBox(error.ifBlank { "加载失败" }, { scope.launch { load() } }, modifier); return }
    // Both null cases have returned above, so me is non-null from here.
    val m = me!!

    Column(modifier.fillMaxSize().background(pageBg).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
        Text("我的", modifier = Modifier.padding(top = 16.dp, bottom = 8.dp), fontSize = 26.sp, fontWeight = FontWeight.Bold)
        SectionCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(52.dp).background(brandSoft, RoundedCornerShape(16.dp)), contentAlignment = Alignment.Center) {
                    // take(1) gives the first character, or an empty string for an empty name,
                    // rather than throwing.
                    Text(m.student.name.take(1), color = brand, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(m.student.name, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                    // Example: grade 4 and family name 李家 give "4 年级 · 李家", the text
                    // BoundStartTest looks for.
                    Text("${m.student.grade} 年级 · ${m.student.familyName}", color = muted, fontSize = 13.sp)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Equal weights split the row into three equal tiles. Example: 3 of 5 tasks done shows
            // 3/5.
            ProfileTile("今日完成", "${m.todayDone}/${m.todayTotal}", Modifier.weight(1f))
            ProfileTile("已掌握", "${m.mastered}", Modifier.weight(1f))
            ProfileTile("连续天数", "${m.streak} 天", Modifier.weight(1f))
        }
        Spacer(Modifier.height(12.dp))
        SectionCard {
            // Each row only pushes its screen; vm.back() pops it to return here.
            ProfileRow("提醒设置") { vm.navigate(Screen.Reminder) }
            ProfileRow("学习历史") { vm.navigate(Screen.History) }
            ProfileRow("关于与隐私") { vm.navigate(Screen.About) }
        }
        Spacer(Modifier.height(12.dp))
    }
}

/**
 * A SectionCard with the number in large brand text above its label. The caller's modifier carries
 * the weight.
 */
@Composable
private fun ProfileTile(label: String, value: String, modifier: Modifier) {
    SectionCard(modifier) {
        Text(value, color = brand, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(label, color = muted, fontSize = 12.sp)
    }
}

@Composable
private fun ProfileRow(label: String, onClick: () -> Unit) {
    // The whole row is the tap target, and the › is drawn as text, not an icon.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 15.sp)
        Text("›", color = muted, fontSize = 18.sp)
    }
}
