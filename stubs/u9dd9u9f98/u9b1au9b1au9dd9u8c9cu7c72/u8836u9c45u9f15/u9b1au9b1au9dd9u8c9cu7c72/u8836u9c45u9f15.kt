// Android-PickerView's TimePickerBuilder under the obfuscated name the year bill imports (see the
// stand-in in com/bigkoo/pickerview).
package u9dd9u9f98.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15.u9b1au9b1au9dd9u8c9cu7c72

typealias u8836u9c45u9f15 = com.bigkoo.pickerview.builder.TimePickerBuilder
