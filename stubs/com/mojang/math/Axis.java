// Stand-in for Mojang's Axis: rotations about the Z axis.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    Axis ZP = angle -> new Quaternionf().rotationZ(angle);

    Quaternionf rotation(float radians);
}
