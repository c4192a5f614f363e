/*
 * Renders one entry for recitation: first a prompt and a reveal button, and then, once revealed is
 * true, the entry's content followed by its meaning if it has one.
 */
package com.obderix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obderix.app.data.Entry
import com.obderix.app.ui.theme.muted

// Keeps the text hidden until the user chooses to reveal it.
@Composable
internal fun ReciteContent(entry: Entry, revealed: MutableState<Boolean>) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The caller owns this flag, and nothing here sets it back to false, so hiding the text
        // again has to happen outside this function.
        if (!revealed.value) {
            Text(
                "先试着回忆，再点击下方按钮查看原文",
                color = muted,
                fontSize = 14.sp,
                modifier = Modifier.padding(vertical = 28.dp)
            )
            // Writing the shared state triggers recomposition, which takes the else branch on the
            // next pass.
            OutlinedButton(
                onClick = { revealed.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) { Text("看原文") }
        } else {
            Text(entry.content, fontSize = 18.sp, lineHeight = 30.sp)
            // A blank meaning skips both the spacer and the text, so no empty gap is left below
            // the content.
            if (entry.meaning.isNotBlank()) {
                Spacer(Modifier.height(10.dp))
                Text(entry.meaning, color = muted, fontSize = 13.sp)
            }
        }
    }
}
