/*
 * Holds two fixed string values, shared through a companion object.
 */
package com.jalbenia.dzvideoplayer.const_

class Constants {
    companion object {
        val SUCCESS_MESSAGE = "delete_success"
        val DELETE_SUCCESS = "com.jalbenia.deletesuccess"
    }
}
