package io.gallero.generictext

import java.io.File

/** Scans NV21 files of WIDTH x HEIGHT with one recognizer at its defaults and prints each result. */
fun main(args: Array<String>) {
    val recognizer = NativeGenericTextRecognizer()
    for (file in args.drop(2)) {
        println(recognizer.scanNv21(File(file).readBytes(), args[0].toInt(), args[1].toInt()) ?: "$file: no result yet")
    }
}
