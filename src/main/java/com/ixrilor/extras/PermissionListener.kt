/*
 * Callbacks for a granted permission and for a picked image or its error.
 */
package com.ixrilor.extras

import com.vansuita.pickimage.bean.PickResult

interface PermissionListener {
    fun onPermissionGranted()
    fun onImageSelected(result: PickResult?, error: String?)

}
