// Stand-in for the maker's game framework: a texture made from an image asset (.png or .jpg). It
// reads only the image's size from the file's header and gives the texture a name and filters on
// the current GL; the pixels are not decoded or uploaded. A missing asset leaves width and height 0.
package com.ansangha.framework.gl;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.ansangha.framework.impl.GLGame;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
    final GLGame game;
    final String fileName;
    int textureId;
    public int width, height;
    public boolean needsReload;

    public Texture(GLGame game, String fileName) {
        this.game = game;
        this.fileName = fileName;
        load();
    }

    public void load() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = game.getAssets().open(fileName)) {
            BitmapFactory.decodeStream(in, null, options);
            width = options.outWidth;
            height = options.outHeight;
        } catch (IOException e) {
            Log.e("Texture", "couldn't read " + fileName, e);
        }
        GL10 gl = game.getGLGraphics().getGL();
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        textureId = ids[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        needsReload = false;
    }

    // After the GL context was lost: the texture is made again on the current GL.
    public void reload() {
        load();
    }

    public void bind() {
        game.getGLGraphics().getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    }
}
