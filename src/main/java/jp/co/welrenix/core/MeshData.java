/*
 * Holds a mesh's vertices as one flat float array.
 */
package jp.co.welrenix.core;

public class MeshData
{
	float[] vertices;
}
