// Android-PickerView's TimePickerBuilder under the package the home month picker imports (see the
// stand-in in com/bigkoo/pickerview).
package lib.picker.core.picker

typealias TimePickerBuilder = com.bigkoo.pickerview.builder.TimePickerBuilder
