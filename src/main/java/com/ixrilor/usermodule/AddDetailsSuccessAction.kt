/*
 * A singleton callback with an empty invoke, so calling it has no effect.
 */
package com.ixrilor.usermodule

internal object AddDetailsSuccessAction: () -> Unit{

    override fun invoke() {
    }

}
