// Android-PickerView's time-selected callback under the package the home month picker imports.
package lib.picker.core.support

typealias OnTimeSelectListener = com.bigkoo.pickerview.listener.OnTimeSelectListener
