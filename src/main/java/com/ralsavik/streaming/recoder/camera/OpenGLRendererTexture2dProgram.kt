/*
 * A function object that builds a new TEXTURE_EXT Texture2dProgram on every invoke.
 */
package com.ralsavik.streaming.recoder.camera

import com.ralsavik.streaming.gles.Texture2dProgram

internal object OpenGLRendererTexture2dProgram : () -> Texture2dProgram {
    override fun invoke() = Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT)
}
