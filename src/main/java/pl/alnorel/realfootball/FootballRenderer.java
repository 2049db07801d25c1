/*
 * Draws the ball as a sphere of small coloured cubes. The render method spins the pose by tick
 * count plus partial tick and scans a 7×7×7 grid, keeping cells within distance 3.35. It colours
 * each kept cell near-black or near-white through isBlackPatch. Each cell then goes through cube,
 * face and vertex into one buffer, as six quads of four vertices.
 */
package pl.alnorel.realfootball;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class FootballRenderer extends class_897<FootballEntity> {
    /**
     * Every vertex uses UV 0,0 and carries its own colour.
     */
    static final class_2960 TEX=new class_2960("minecraft","textures/block/white_wool.png");
    public FootballRenderer(class_5617.class_5618 c){super(c);field_4673=.45f;}
    @Override public class_2960 method_3931(FootballEntity e){return TEX;}
    // Ball is built from small cubes inside a sphere of radius ~3.35 cells
    @Override public void method_3936(FootballEntity e,float y,float t,class_4587 m,class_4597 b,int l){m.method_22903();m.method_22904(0,.5,0);m.method_22907(class_7833.field_40716.rotationDegrees((e.field_6012+t)*7));m.method_22907(class_7833.field_40714.rotationDegrees((e.field_6012+t)*3));class_4588 v=b.getBuffer(class_1921.method_23578(TEX));float s=.145f;for(int x=-3;x<=3;x++)for(int y2=-3;y2<=3;y2++)for(int z=-3;z<=3;z++){double dd=Math.sqrt(x*x+y2*y2+z*z);if(dd>3.35)continue;boolean blk=isBlackPatch(x,y2,z);int r=blk?14:242,g=blk?14:242,bl=blk?14:232;cube(m,v,l,x*s-s*.52f,y2*s-s*.52f,z*s-s*.52f,x*s+s*.52f,y2*s+s*.52f,z*s+s*.52f,r,g,bl);}m.method_22909();super.method_3936(e,y,t,m,b,l);}
    /**
     * The cell is black if it is the centre cross or lies in a 3×3 patch where |x|, |y| or |z|
     * equals 3. This gives six surface patches, for example (3,-1,1).
     */
    boolean isBlackPatch(int x,int y,int z){if(Math.abs(x)+Math.abs(y)+Math.abs(z)<=1)return true;if(Math.abs(x)==3&&Math.abs(y)<=1&&Math.abs(z)<=1)return true;if(Math.abs(z)==3&&Math.abs(x)<=1&&Math.abs(y)<=1)return true;return Math.abs(y)==3&&Math.abs(x)<=1&&Math.abs(z)<=1;}
    /**
     * Emits faces in the order +z, -z, -x, +x, +y, -y, each with its matching unit normal.
     */
    void cube(class_4587 m,class_4588 v,int l,float x1,float y1,float z1,float x2,float y2,float z2,int r,int g,int b){Matrix4f mat=m.method_23760().method_23761();Matrix3f nor=m.method_23760().method_23762();face(v,mat,nor,l,x1,y1,z2,x2,y1,z2,x2,y2,z2,x1,y2,z2,r,g,b,0,0,1);face(v,mat,nor,l,x2,y1,z1,x1,y1,z1,x1,y2,z1,x2,y2,z1,r,g,b,0,0,-1);face(v,mat,nor,l,x1,y1,z1,x1,y1,z2,x1,y2,z2,x1,y2,z1,r,g,b,-1,0,0);face(v,mat,nor,l,x2,y1,z2,x2,y1,z1,x2,y2,z1,x2,y2,z2,r,g,b,1,0,0);face(v,mat,nor,l,x1,y2,z2,x2,y2,z2,x2,y2,z1,x1,y2,z1,r,g,b,0,1,0);face(v,mat,nor,l,x1,y1,z1,x2,y1,z1,x2,y1,z2,x1,y1,z2,r,g,b,0,-1,0);}
    /**
     * Emits corners a, b, c and d in order as one quad that shares one colour and one normal.
     */
    void face(class_4588 v,Matrix4f m,Matrix3f n,int l,float ax,float ay,float az,float bx,float by,float bz,float cx,float cy,float cz,float dx,float dy,float dz,int r,int g,int b,float nx,float ny,float nz){vertex(v,m,n,l,ax,ay,az,r,g,b,nx,ny,nz);vertex(v,m,n,l,bx,by,bz,r,g,b,nx,ny,nz);vertex(v,m,n,l,cx,cy,cz,r,g,b,nx,ny,nz);vertex(v,m,n,l,dx,dy,dz,r,g,b,nx,ny,nz);}
    /**
     * Transforms the position by the pose matrix and uses full alpha, overlay field_21444 and the
     * light value l from render. The normal goes through the normal matrix, and method_1344
     * finishes the vertex.
     */
    void vertex(class_4588 v,Matrix4f m,Matrix3f n,int l,float x,float y,float z,int r,int g,int b,float nx,float ny,float nz){v.method_22918(m,x,y,z).method_1336(r,g,b,255).method_22913(0,0).method_22922(class_4608.field_21444).method_22916(l).method_23763(n,nx,ny,nz).method_1344();}
}
