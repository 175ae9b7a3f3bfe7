// Stand-in for the maker's game framework: reads a Wavefront .obj asset (v, vt, vn and f lines;
// polygons split into triangles around their first corner) into a Mesh. A file that cannot be read
// is logged and gives an empty Mesh, so the caller goes on.
package com.ansangha.framework.gl;

import android.util.Log;

import com.ansangha.framework.impl.GLGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ObjLoader {
    public static Mesh load(GLGame game, String fileName) {
        List<float[]> positions = new ArrayList<>();
        List<float[]> texCoords = new ArrayList<>();
        List<float[]> normals = new ArrayList<>();
        List<Float> vertices = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(game.getAssets().open(fileName)))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                switch (parts[0]) {
                    case "v":
                        positions.add(floats(parts, 3));
                        break;
                    case "vt":
                        texCoords.add(floats(parts, 2));
                        break;
                    case "vn":
                        normals.add(floats(parts, 3));
                        break;
                    case "f":
                        for (int i = 2; i + 1 < parts.length; i++) {
                            addVertex(vertices, parts[1], positions, texCoords, normals);
                            addVertex(vertices, parts[i], positions, texCoords, normals);
                            addVertex(vertices, parts[i + 1], positions, texCoords, normals);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            Log.e("ObjLoader", "couldn't load " + fileName, e);
            vertices.clear();
        }
        float[] array = new float[vertices.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = vertices.get(i);
        }
        return new Mesh(game.getGLGraphics(), array);
    }

    private static float[] floats(String[] parts, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = Float.parseFloat(parts[i + 1]);
        }
        return values;
    }

    // One face corner "v", "v/vt", "v//vn" or "v/vt/vn" (1-based indices) as x, y, z, u, v, nx, ny, nz.
    private static void addVertex(List<Float> vertices, String corner, List<float[]> positions,
                                  List<float[]> texCoords, List<float[]> normals) {
        String[] indices = corner.split("/");
        float[] position = positions.get(Integer.parseInt(indices[0]) - 1);
        float[] texCoord = indices.length > 1 && !indices[1].isEmpty()
                ? texCoords.get(Integer.parseInt(indices[1]) - 1) : new float[2];
        float[] normal = indices.length > 2 ? normals.get(Integer.parseInt(indices[2]) - 1) : new float[3];
        for (float value : position) vertices.add(value);
        for (float value : texCoord) vertices.add(value);
        for (float value : normal) vertices.add(value);
    }
}
