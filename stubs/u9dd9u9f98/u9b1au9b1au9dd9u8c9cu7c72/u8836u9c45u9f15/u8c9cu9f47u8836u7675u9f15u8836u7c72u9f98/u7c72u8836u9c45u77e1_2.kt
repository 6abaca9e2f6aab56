// Android-PickerView's time-selected callback under the obfuscated name the year bill imports.
package u9dd9u9f98.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15.u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98

typealias u7c72u8836u9c45u77e1_2 = com.bigkoo.pickerview.listener.OnTimeSelectListener
