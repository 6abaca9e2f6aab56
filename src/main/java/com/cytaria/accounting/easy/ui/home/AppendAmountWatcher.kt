/*
 * Keeps a shared amount string and a shared confirm flag in step with a text field, and swaps the
 * confirm view's background to match. On each text change the trimmed text is written to the
 * amount reference, and the flag is set from it, so any code holding the same Ref objects reads
 * the latest values.
 */
package com.cytaria.accounting.easy.ui.home

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.util.ViewUtils
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

class AppendAmountWatcher constructor(
	private val amount: Ref.ObjectRef<String>,
	private val isSure: Ref.BooleanRef,
	private val tvSure: TextView):TextWatcher {
	override fun afterTextChanged(s: Editable?) {
	}

	override fun beforeTextChanged(
		s: CharSequence?,
		start: Int,
		count: Int,
		after: Int
	) {
	}

	override fun onTextChanged(
		s: CharSequence?,
		start: Int,
		before: Int,
		count: Int
	) {
		// Trimming makes whitespace-only input count as empty, so it falls to the else branch.
		amount.element = s.toString().trim()
		if (amount.element.length > 0) {
			// Only a strictly positive amount enables confirm; "0", "-5" or a lone "." disables it.
			if ((amount.element.toBigDecimalOrNull() ?: BigDecimal.ZERO)
					.compareTo(BigDecimal("0")) <= 0){
				isSure.element = false
				ViewUtils.setBackgroundResource(
					tvSure,
					R.drawable.shape_pg_91a5ea_corner
				)
			}else{
				isSure.element = true
				ViewUtils.setBackgroundResource(
					tvSure,
					R.drawable.shape_pg_4689fc_corner
				)
			}
		}else{
			// Empty input clears the flag and sets the same background as a non-positive amount.
			isSure.element = false
			ViewUtils.setBackgroundResource(
				tvSure,
				R.drawable.shape_pg_91a5ea_corner
			)
		}
	}

}
