package com.obderix.app.ui.screens

// firstLetters 中逐词的变换：保留首字符，其余字符替换为 _。
val FirstLettersTransform: (String) -> CharSequence = { word ->
    word.take(1) + "_".repeat((word.length - 1).coerceAtLeast(0))
}
