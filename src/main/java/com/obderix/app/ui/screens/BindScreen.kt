/*
 * Shows the device-binding screen, where the user types an eight-character code, ticks an
 * agreement box and submits. Local Compose state holds the input, the error text, the agreement
 * flag and the loading flag. Submitting checks the code length and then the agreement before it
 * starts a coroutine. That coroutine calls the view model's repository to bind and, if the call
 * succeeds, replaces the current screen with the main screen. API and network failures become an
 * inline message under the field, and the loading flag is cleared whatever the outcome.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obderix.app.data.ApiException
import com.obderix.app.ui.AppViewModel
import com.obderix.app.ui.Screen
import com.obderix.app.ui.components.PrimaryButton
import com.obderix.app.ui.components.SectionCard
import com.obderix.app.ui.theme.brand
import com.obderix.app.ui.theme.ink
import com.obderix.app.ui.theme.muted

import java.io.IOException

import kotlinx.coroutines.launch

// ═══════════════════════════════════════════════════════════════════════
// bind — 输入 8 位绑定码（家长生成于管理端）
// ═══════════════════════════════════════════════════════════════════════
@Composable
fun BindScreen(vm: AppViewModel) {
    // Four pieces of state drive the screen: the normalized code, the inline error (blank means
    // none shown), the agreement checkbox, and a loading flag that disables the button while a
    // bind call is running.
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }
    var agreed by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    // The scope belongs to this composition, so the bind coroutine is cancelled if the screen
    // leaves composition before the call returns.
    val scope = rememberCoroutineScope()

    // The outer box scrolls vertically so that the card and its button can still be reached on
    // short screens or when the keyboard is open.
    Box(Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFFF8FAFF), Color(0xFFEEF2FB), Color(0xFFE9F7F0))))
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 48.dp), contentAlignment = Alignment.TopCenter) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, ) {
            // App logo mark in the brand gradient
            Box(Modifier.size(84.dp).background(Brush.linearGradient(listOf(brand, Color(0xFF6D9BFF))), RoundedCornerShape(24.dp)), contentAlignment = Alignment.Center) {
                Text("背", color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(20.dp))
            Text("家庭背书", color = ink, fontSize = 30.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text("输入家长生成的 8 位绑定码", color = muted, fontSize = 14.sp)
            Spacer(Modifier.height(28.dp))
            SectionCard {
                Column(horizontalAlignment = Alignment.Start, ) {
                    Text("绑定码", color = muted, fontSize = 13.sp)
                    Spacer(Modifier.height(8.dp))
                    // Each edit is uppercased, stripped of spaces and cut to eight characters, so
                    // "ab cd 1234 5" becomes "ABCD1234". Any edit also clears the previous error.
                    OutlinedTextField(value = code, onValueChange = {
                        code = it.uppercase().replace(" ", "").take(8)
                        error = ""
                    }, modifier = Modifier.fillMaxWidth(),
                                      textStyle = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold, letterSpacing = 4.sp),
                                      placeholder = { Text("XXXXXXXX") },
                                      keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                                      singleLine = true, shape = RoundedCornerShape(14.dp))
                    // The error text and its spacer are composed only when the message is
                    // non-blank.
                    if (error.isNotBlank()) {
                        Spacer(Modifier.height(8.dp))
                        Text(error, color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
                    }

                    Spacer(Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The agreement flag only gates the submit check below and is not passed
                        // to the bind call.
                        Checkbox(checked = agreed, onCheckedChange = { agreed = it })
                        Text("我已阅读并同意", color = muted, fontSize = 13.sp)
                        TextButton(onClick = { vm.navigate(Screen.About) }) {
                            Text("隐私与使用说明", fontSize = 13.sp)
                        }
                    }

                    Spacer(Modifier.height(8.dp))
                    // Validation stops at the first failing rule: a code of any length other than
                    // eight reports the length message, even when the box is unticked. While
                    // loading is true the button is disabled and relabelled, so a second tap
                    // cannot launch another bind.
                    PrimaryButton(if (loading) "绑定中…"
                                  else "绑定并开始", enabled = !loading, onClick = {
                        if (code.length != 8) error = "请输入 8 位绑定码"
                        else if (!agreed) error = "请先阅读并同意隐私与使用说明"
                        else {
                            // Loading is set before the launch so the button is disabled in the
                            // same frame as the tap.
                            loading = true
                            error = ""
                            scope.launch {
                                try {
                                    // Navigation to the main screen happens only if bind returns
                                    // without throwing.
                                    vm.repo.bind(code)
                                    vm.replace(Screen.Main)
                                } catch (e: ApiException) {
                                    // API error code 20002 is given the expired-code message
                                    // telling the user to ask the parent for a new code. Any other
                                    // API error shows the exception's own message.
                                    error =
                                        if (e.code == 20002) "绑定码已过期，请让家长重新生成" else e.message
                                } catch (e: IOException) {
                                    // I/O failures are reported as a network connection problem
                                    // with a prompt to retry.
                                    error = "网络连接失败，请检查网络后重试"
                                } finally {
                                    // The finally block clears loading after success or either
                                    // caught failure, which re-enables the button.
                                    loading = false
                                }
                            }
                        }
                    })
                    Spacer(Modifier.height(14.dp))
                    Text("绑定码 24 小时内有效，仅可使用一次。若已过期，请让家长在管理端重新生成。",
                         Modifier.fillMaxWidth(), color = muted, fontSize = 12.sp, textAlign = TextAlign.Center)
                }
            }
            // The spinner sits below the card and shows only while loading, in addition to the
            // button's changed label.
            if (loading) {
                Spacer(Modifier.height(16.dp))
                CircularProgressIndicator(Modifier.size(22.dp), color = brand)
            }
        }
    }
}
