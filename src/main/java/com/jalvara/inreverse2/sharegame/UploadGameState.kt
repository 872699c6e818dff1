/*
 * Mutable holder for an upload's progress flag, error text and resulting id.
 */
package com.jalvara.inreverse2.sharegame

class UploadGameState {
    var uploading: Boolean = true
    var error: String? = null
    var uploadedId: String? = null
}
