// Stand-in for the outside framework's 3D point, used for touches and the camera position.
package math;

public class TouchPoint
{
    public float x, y, z;

    public TouchPoint set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }
}
