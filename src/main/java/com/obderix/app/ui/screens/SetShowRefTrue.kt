package com.obderix.app.ui.screens

import androidx.compose.runtime.MutableState

/** “看参考答案”按钮的 onClick：置 showRef=true。 */
fun SetShowRefTrue(showRef: MutableState<Boolean>): () -> Unit = { showRef.value = true }
