/*
 * A ball entity whose tick pulls it down, moves it by its velocity and then damps that velocity,
 * harder when grounded. While it moves fast it spawns particles, and it removes itself far below
 * the world. Calling kick replaces the velocity outright and plays a sound.
 */
package pl.alnorel.realfootball;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1313;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class FootballEntity extends class_1297 {
    /**
     * Clears field_5960 at construction; the three empty overrides that follow register no data
     * and read or write nothing from the tag.
     */
    public FootballEntity(class_1299<?> t, class_1937 w) { super(t,w); field_5960=false; }
    @Override protected void method_5693() {}
    @Override protected void method_5749(class_2487 n) {}
    @Override protected void method_5652(class_2487 n) {}
    @Override public void method_5773() {
        super.method_5773();
        // Adds -0.045 per tick to the vertical component before the move, unless method_5740
        // returns true.
        if(!method_5740()) method_18799(method_18798().method_1031(0,-0.045,0));
        method_5784(class_1313.field_6308, method_18798());
        // v is the velocity after the move; when grounded, a vertical speed of -0.3 becomes 0.054
        // upward, while anything under 0.08 either way is zeroed so the ball settles.
        class_243 v=method_18798();
        // Ground friction with a small bounce, otherwise light air drag
        if(method_24828()) method_18800(v.field_1352*0.82, Math.abs(v.field_1351)<0.08?0:-v.field_1351*0.18, v.field_1350*0.82);
        else method_18800(v.field_1352*0.985, v.field_1351*0.98, v.field_1350*0.985);
        // Particles appear only on the server world, one at a time, on every fourth tick while the
        // velocity measure exceeds 0.04.
        if(method_18798().method_37267()>0.04 && field_6012%4==0 && method_37908() instanceof class_3218 sw) sw.method_14199(class_2398.field_11204,method_23317(),method_23318()+0.05,method_23321(),1,0.08,0.02,0.08,0.0);
        // Once more than 8 below the world's minimum height, the ball removes itself via
        // method_31472.
        if(method_23318()<method_37908().method_31607()-8) method_31472();
    }
    /**
     * Overwrites the velocity rather than adding to it, sets field_6037, and plays a sound at the
     * ball's block position with volume 0.8 and pitch 1.15.
     */
    public void kick(class_243 v){method_18799(v);field_6037=true;method_37908().method_8396(null,method_24515(),class_3417.field_15181,class_3419.field_15248,0.8f,1.15f);}
}
