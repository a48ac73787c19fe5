// Stand-in of Minecraft 1.20.1 (not available here): a random number source.
package net.minecraft.util;

public interface RandomSource {
    // nextDouble
    double m_188500_();
    // nextFloat
    float m_188501_();
    // nextInt(bound)
    int m_188503_(int bound);
    // nextGaussian
    double m_188583_();
}
