/*
 * A no-argument callback whose body runs no code when invoked.
 */
package com.ixrilor.usermodule

val AddDetailsOnFailureLambda: () -> Unit = {

}
