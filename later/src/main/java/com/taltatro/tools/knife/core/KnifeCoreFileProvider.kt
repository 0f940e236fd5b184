/*
 * Adds nothing to FileProvider and only gives this module a distinct provider class.
 */
package com.taltatro.tools.knife.core

import androidx.core.content.FileProvider

class KnifeCoreFileProvider : FileProvider() {
}
