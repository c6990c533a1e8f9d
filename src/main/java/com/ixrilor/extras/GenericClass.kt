package com.ixrilor.extras

/**
 * Response body; data holds one map per record, with values of any type.
 */
data class GenericClass(
    var status: String,
    var error_msg: String,
    var data: List<Map<String, *>>

)
