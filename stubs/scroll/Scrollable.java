// Stand-in for the outside framework's scroll interface: what a host that scrolls a wallpaper tells it.
package scroll;

public interface Scrollable
{
    void setCentered(boolean centered);

    void resetIdle();

    void onTouchUp();
}
