// A view's click listener under the obfuscated name the reminder screen imports.
package u8c9cu9b1au9dd9.u8836u9c45u9f15.u8836u9c45u9f15.u9dd9u9f98.u8836u9c45u9f15

import android.view.View

fun View.貜齇蠶癵鼕蠶籲龘(onClick: (View) -> Unit) = setOnClickListener(onClick)
