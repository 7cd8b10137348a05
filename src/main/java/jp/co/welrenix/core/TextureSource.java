/*
 * Empty base type for what Texture.reload rebuilds from.
 */
package jp.co.welrenix.core;

class TextureSource
{
}
