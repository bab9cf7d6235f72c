// Stand-in for Minecraft's WorldBorder: a square border's centre and size.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    /**
     * No listeners hear of the change here, unlike Minecraft's border.
     */
    public void setSize(double size) {
        this.size = size;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public double getSize() {
        return size;
    }
}
