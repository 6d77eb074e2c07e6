/*
 * Empty abstract base type that CameraState extends.
 */
package com.alralor.scene;

public abstract class Transformable extends Object {
}
