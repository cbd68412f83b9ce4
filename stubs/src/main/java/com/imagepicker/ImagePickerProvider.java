// Stand-in for react-native-image-picker's provider (an npm library, not on Maven Central): as there, a plain
// FileProvider under its own class name, so that its manifest entry and the app's calls work unchanged.
package com.imagepicker;

import androidx.core.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}
