/*
 * Stores named football terrains, lets operators mark their regions by clicking blocks, and paints
 * a pitch into the world from those marks. A player picks a terrain name and a Mode with start,
 * then click takes one or two block clicks, orders the corners with regionBetween and saves the
 * result into that player's current Terrain. generate checks that a pitch exists and that Settings
 * has a Gemini key, asks Settings for an analysis, then calls build. build lays turf, markings,
 * corner flags and goals, picking blocks by keywords in the stored plan text. goalAt,
 * playableContains and keepBallInPitch search every stored terrain at runtime to detect goals and
 * keep the ball on a pitch.
 */
package pl.alnorel.realfootball;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class Terrains{

/**
 * CENTER, PENALTY_A and PENALTY_B take a single click; every other mode takes two corner clicks.
 */
enum Mode{OUTER_FIELD,PITCH,CENTER,GOAL_A,GOAL_B,GOAL_LINE_A,GOAL_LINE_B,PENALTY_A,PENALTY_B}

/**
 * Pending selection for one player; first and world are filled by the first of two clicks, and the
 * entry is removed once the selection finishes.
 */
static class Selection{ Mode mode; BlockPos first; String world; Selection(Mode m){mode=m;} }

/**
 * Inclusive block box, with x1<=x2, y1<=y2 and z1<=z2 when built by regionBetween; w is the
 * dimension id string, so a region never matches positions in another dimension.
 */
record Region(String w,int x1,int y1,int z1,int x2,int y2,int z2){
    /**
     * Sizes count both end blocks, so x1=0 and x2=20 give sx()=21; blocks() is the footprint area
     * sx*sz and ignores height.
     */
    int sx(){return x2-x1+1;} int sy(){return y2-y1+1;} int sz(){return z2-z1+1;} int blocks(){return sx()*sz();}
    boolean in(String world,BlockPos p){return Objects.equals(w,world)&&p.getX()>=x1&&p.getX()<=x2&&p.getY()>=y1&&p.getY()<=y2&&p.getZ()>=z1&&p.getZ()<=z2;}
}

/**
 * Null regions and spots mean not yet marked; cx, cy and cz are set by a CENTER click and
 * recomputed whenever a pitch is saved.
 */
static class Terrain{ String name; Region outer,pitch,goalA,goalB,lineA,lineB; BlockPos penA,penB; int cx,cy,cz; Terrain(String n){name=n;} }

/**
 * terrains is keyed by the lower-cased name, while Terrain.name keeps the casing first given;
 * currentNames maps each player to the terrain they edit, and selections holds at most one pending
 * selection per player.
 */
Map<String,Terrain> terrains=new HashMap<>(); Map<UUID,String> currentNames=new HashMap<>(); Map<UUID,Selection> selections=new HashMap<>();
/**
 * settings is null until setSettings is called; info, generate and the block pickers all handle
 * that case.
 */
Settings settings; Set<UUID> outOfBounds=new HashSet<>();

void init(MinecraftServer s){} void setSettings(Settings s){settings=s;} void register(){}
/**
 * Players who never chose a name edit the terrain called default.
 */
String name(ServerPlayer p){return currentNames.getOrDefault(p.getUUID(),"default");}
/**
 * putIfAbsent keeps an existing terrain's data when a name already in use is chosen again, even
 * with different casing.
 */
void setName(ServerPlayer p,String n){currentNames.put(p.getUUID(),n); terrains.putIfAbsent(n.toLowerCase(Locale.ROOT),new Terrain(n)); p.sendSystemMessage(Component.literal("Terrain set: "+n),false);}
/**
 * Creates the terrain on first use, so callers always get a non-null Terrain.
 */
Terrain current(ServerPlayer p){return terrains.computeIfAbsent(name(p).toLowerCase(Locale.ROOT),k->new Terrain(name(p)));}

/**
 * Uses get rather than current, so viewing info does not create an empty terrain entry.
 */
String info(ServerPlayer p){Terrain t=terrains.get(name(p).toLowerCase(Locale.ROOT)); if(t==null)return "No terrain selected yet"; return t.name+" | outer="+(t.outer==null?"none":t.outer.sx()+"x"+t.outer.sz())+" | playable="+(t.pitch==null?"none":t.pitch.sx()+"x"+t.pitch.sz()+" blocks "+t.pitch.blocks())+" | goal lines="+(t.lineA!=null)+"/"+(t.lineB!=null)+" | penalty spots="+(t.penA!=null)+"/"+(t.penB!=null)+" | Gemini plan="+(settings==null?"none":settings.lastGeminiStatus);}
/**
 * Starting a mode replaces any unfinished selection and discards its first point.
 */
void start(ServerPlayer p,Mode m){selections.put(p.getUUID(),new Selection(m));p.closeContainer();p.sendSystemMessage(Component.literal("Select "+m+": click block 1, then block 2 for regions. Center/penalty spot use one click."),false);}

/**
 * With no pending selection, PASS lets the click go on as usual. Single-click modes save the
 * clicked block and finish at once. In two-click modes the first click is only remembered; the
 * second builds the region, removes the selection and stores the region by mode. A pitch needs odd
 * X and Z sizes so its centre falls on one block: x1=0 and x2=20 give sx=21 and cx=10. An even
 * size is rejected, and the mode must be started again because the selection is already gone.
 */
InteractionResult click(ServerPlayer p,Level l,BlockPos clicked){Selection s=selections.get(p.getUUID()); if(s==null)return InteractionResult.PASS; String w=l.dimension().location().toString(); Terrain t=current(p); if(s.mode==Mode.CENTER){t.cx=clicked.getX();t.cy=clicked.getY();t.cz=clicked.getZ();selections.remove(p.getUUID());p.sendSystemMessage(Component.literal("Pitch center saved."),false);OPToolMenu.terrain(p);return InteractionResult.SUCCESS;} if(s.mode==Mode.PENALTY_A||s.mode==Mode.PENALTY_B){if(s.mode==Mode.PENALTY_A)t.penA=clicked; else t.penB=clicked;selections.remove(p.getUUID());p.sendSystemMessage(Component.literal(s.mode+" saved."),false);OPToolMenu.terrain(p);return InteractionResult.SUCCESS;} if(s.first==null){s.first=clicked;s.world=w;p.sendSystemMessage(Component.literal("First point selected. Click second point."),false);return InteractionResult.SUCCESS;} Region r=regionBetween(w,s.first,clicked);selections.remove(p.getUUID());p.sendSystemMessage(Component.literal("Selected: "+r.sx()+" x "+r.sz()+" | height "+r.sy()+" | blocks "+r.blocks()),true); switch(s.mode){case OUTER_FIELD->{t.outer=r;p.sendSystemMessage(Component.literal("Whole stadium/field region saved."),false);} case PITCH->{if(r.sx()%2==0||r.sz()%2==0){p.sendSystemMessage(Component.literal("Playable pitch X/Z must be odd. Selection was not saved."),false);OPToolMenu.terrain(p);return InteractionResult.SUCCESS;} t.pitch=r;t.cx=(r.x1+r.x2)/2;t.cy=r.y1;t.cz=(r.z1+r.z2)/2;p.sendSystemMessage(Component.literal("Playable pitch saved."),false);} case GOAL_A->{t.goalA=r;p.sendSystemMessage(Component.literal("Goal A build region saved."),false);} case GOAL_B->{t.goalB=r;p.sendSystemMessage(Component.literal("Goal B build region saved."),false);} case GOAL_LINE_A->{t.lineA=r;p.sendSystemMessage(Component.literal("Goal-line A saved. Goals count from this line."),false);} case GOAL_LINE_B->{t.lineB=r;p.sendSystemMessage(Component.literal("Goal-line B saved. Goals count from this line."),false);} default->{}} OPToolMenu.terrain(p); return InteractionResult.SUCCESS;}
/**
 * Takes the minimum and maximum on each axis, so the corners may be clicked in either order:
 * (5,64,2) and (1,60,9) give x1=1, y1=60, z1=2, x2=5, y2=64, z2=9.
 */
Region regionBetween(String w,BlockPos a,BlockPos b){return new Region(w,Math.min(a.getX(),b.getX()),Math.min(a.getY(),b.getY()),Math.min(a.getZ(),b.getZ()),Math.max(a.getX(),b.getX()),Math.max(a.getY(),b.getY()),Math.max(a.getZ(),b.getZ()));}

/**
 * The pitch's longer and shorter sides go to the analysis; if it fails the build still runs, using
 * whatever plan text Settings holds at that moment.
 */
void generate(ServerPlayer p){Terrain t=current(p); if(t.pitch==null){p.sendSystemMessage(Component.literal("Mark playable pitch first, then generate."),false);return;} if(settings==null||!settings.hasGemini()){p.sendSystemMessage(Component.literal("Gemini API key required. Server operator must set it once in OPTool."),false);return;} int maxSide=Math.max(t.pitch.sx(),t.pitch.sz());int minSide=Math.min(t.pitch.sx(),t.pitch.sz());boolean ok=settings.geminiAnalyzePitch(maxSide,minSide);p.sendSystemMessage(Component.literal("Gemini analysis: "+settings.lastGeminiStatus),false); if(!ok)p.sendSystemMessage(Component.literal("Using fallback visual plan because API/network failed, but key is set."),false); build((ServerLevel)p.level(),t);p.sendSystemMessage(Component.literal("Selected pitch generated from Gemini/stored visual plan."),false);OPToolMenu.terrain(p);}

/**
 * goalAt tests lineA before lineB in each terrain and returns the first hit as name:Team 1 or
 * name:Team 2, or null when no goal line holds the position. penaltySpot picks spot B for any team
 * label containing 2 and spot A otherwise, and returns null if that spot was never marked.
 */
String goalAt(String w,BlockPos p){for(Terrain t:terrains.values()){if(t.lineA!=null&&t.lineA.in(w,p))return t.name+":Team 1"; if(t.lineB!=null&&t.lineB.in(w,p))return t.name+":Team 2";}return null;} BlockPos penaltySpot(ServerPlayer p,String team){Terrain t=current(p); return team.toLowerCase(Locale.ROOT).contains("2")?t.penB:t.penA;} boolean playableContains(String w,BlockPos p){for(Terrain t:terrains.values())if(t.pitch!=null&&t.pitch.in(w,p))return true;return false;}

void build(ServerLevel s,Terrain t){
 // Everything is painted on the pitch's bottom layer y1; the longer side becomes the main axis, so
 // goals sit at the ends of the long side, and a square pitch runs along X.
 Region r=t.pitch;int y=r.y1;boolean longX=r.sx()>=r.sz();
 int mainMin=longX?r.x1:r.z1,mainMax=longX?r.x2:r.z2,sideMin=longX?r.z1:r.x1,sideMax=longX?r.z2:r.x2;
 // Box depth is len/5 clamped to 6..16 and box half-width is width/3 clamped to 8..20, so a 61 by
 // 41 pitch gives depth 12 and half-width 13.
 int mid=(mainMin+mainMax)/2,sideMid=(sideMin+sideMax)/2,len=mainMax-mainMin+1,width=sideMax-sideMin+1;int boxDepth=Math.max(6,Math.min(16,len/5));int boxHalf=Math.max(8,Math.min(width/3,20));
 Block grass=turfBlock(),line=lineBlock();
 // Turf goes down first so the markings laid afterwards overwrite it.
 for(int a=mainMin;a<=mainMax;a++)for(int b=sideMin;b<=sideMax;b++)set(s,longX,a,y,b,grass);
 // Touchlines, goal lines and the halfway line at mid come first, then a centre circle whose
 // radius is the shorter side over eight clamped to 5..10 (41/8 gives 5), then a 3x3 centre spot.
 for(int a=mainMin;a<=mainMax;a++){set(s,longX,a,y,sideMin,line);set(s,longX,a,y,sideMax,line);} for(int b=sideMin;b<=sideMax;b++){set(s,longX,mainMin,y,b,line);set(s,longX,mainMax,y,b,line);set(s,longX,mid,y,b,line);} circle(s,longX,mid,sideMid,y,Math.max(5,Math.min(10,Math.min(len,width)/8)),line);spot(s,longX,mid,sideMid,y,line);
 // dir points into the field from each goal line: +1 from mainMin and -1 from mainMax.
 penalty(s,longX,mainMin,sideMid,y,1,boxDepth,boxHalf,line);penalty(s,longX,mainMax,sideMid,y,-1,boxDepth,boxHalf,line);
 // Goals reach outward, opposite to the boxes. Each has solid side walls and a crossbar two blocks
 // thick over a frame floor five blocks deep, a mouth 7 wide and 4 high, and net on the back, the
 // sides and the top inner row; line blocks are then laid again across the mouth on the goal line.
 corners(s,longX,mainMin,mainMax,sideMin,sideMax,y);goal(s,longX,mainMin,sideMid,y,-1);goal(s,longX,mainMax,sideMid,y,1);
}
// Coordinates are (along the long side, y, across); when the pitch runs along Z the axes are swapped.
void set(ServerLevel s,boolean longX,int a,int y,int b,Block bl){if(longX)s.setBlockAndUpdate(new BlockPos(a,y,b),bl.defaultBlockState()); else s.setBlockAndUpdate(new BlockPos(b,y,a),bl.defaultBlockState());}
/**
 * Each block is chosen by a keyword test on the lower-cased plan, so a plan that mentions concrete
 * gives green concrete turf; without Settings the defaults are grass, white concrete, light gray
 * concrete and cobweb.
 */
Block turfBlock(){String plan=settings==null?"":settings.lastGeminiPlan.toLowerCase(Locale.ROOT); return plan.contains("concrete")?Blocks.GREEN_CONCRETE:Blocks.GRASS_BLOCK;} Block lineBlock(){String plan=settings==null?"":settings.lastGeminiPlan.toLowerCase(Locale.ROOT); return plan.contains("quartz")?Blocks.QUARTZ_BLOCK:Blocks.WHITE_CONCRETE;} Block frameBlock(){String plan=settings==null?"":settings.lastGeminiPlan.toLowerCase(Locale.ROOT); return plan.contains("dark")?Blocks.GRAY_CONCRETE:Blocks.LIGHT_GRAY_CONCRETE;} Block netBlock(){String plan=settings==null?"":settings.lastGeminiPlan.toLowerCase(Locale.ROOT); return plan.contains("glass")?Blocks.WHITE_STAINED_GLASS:Blocks.COBWEB;}

/**
 * spot fills a 3x3 square. circle scans a square one block wider than the radius and keeps blocks
 * whose distance from the centre is within 0.75 of it, which draws a ring one to two blocks thick;
 * with radius 5, the offset (4,2) at distance 4.47 is drawn.
 */
void spot(ServerLevel s,boolean l,int a,int b,int y,Block bl){for(int i=-1;i<=1;i++)for(int j=-1;j<=1;j++)set(s,l,a+i,y,b+j,bl);} void circle(ServerLevel s,boolean l,int ma,int mb,int y,int rad,Block bl){for(int a=ma-rad-1;a<=ma+rad+1;a++)for(int b=mb-rad-1;b<=mb+rad+1;b++)if(Math.abs(Math.sqrt((a-ma)*(a-ma)+(b-mb)*(b-mb))-rad)<.75)set(s,l,a,y,b,bl);}
/**
 * The box runs from the goal line to inner = goalLine+dir*depth, with side lines at mid±half; the
 * spot sits max(4, depth-3) blocks in, so depth 12 puts it 9 blocks from the goal line.
 */
void penalty(ServerLevel s,boolean l,int goalLine,int mid,int y,int dir,int depth,int half,Block bl){int inner=goalLine+dir*depth;for(int a=Math.min(goalLine,inner);a<=Math.max(goalLine,inner);a++){set(s,l,a,y,mid-half,bl);set(s,l,a,y,mid+half,bl);}for(int b=mid-half;b<=mid+half;b++)set(s,l,inner,y,b,bl);spot(s,l,goalLine+dir*Math.max(4,depth-3),mid,y,bl);}
/**
 * A fence with a wool block on top stands on each of the four pitch corners, one and two blocks
 * above the turf.
 */
void corners(ServerLevel s,boolean l,int a1,int a2,int b1,int b2,int y){for(int[]c:new int[][]{{a1,b1},{a1,b2},{a2,b1},{a2,b2}}){set(s,l,c[0],y+1,c[1],Blocks.OAK_FENCE);set(s,l,c[0],y+2,c[1],Blocks.YELLOW_WOOL);}}

// Builds a goal frame with net behind the goal line, extending outward in direction dir.
void goal(ServerLevel sl,boolean l,int line,int mid,int y,int dir){int gw=3,size=5,depth=4,goalHeight=5;Block frame=frameBlock(),net=netBlock(); for(int d=0;d<=depth;d++)for(int h=0;h<=goalHeight+1;h++)for(int side=mid-size;side<=mid+size;side++){ boolean leftPost=side<=mid-gw-1,rightPost=side>=mid+gw+1,crossbar=h>=goalHeight,base=h==0,back=d==depth&&h>0&&h<goalHeight&&side>mid-gw&&side<mid+gw,sideWeb=(side==mid-gw||side==mid+gw)&&d>0&&h>0&&h<goalHeight,roofWeb=h==goalHeight-1&&d>0&&side>mid-gw&&side<mid+gw;if(leftPost||rightPost||crossbar||base)set(sl,l,line+dir*d,y+h,side,frame);else if(back||sideWeb||roofWeb)set(sl,l,line+dir*d,y+h,side,net);}for(int side=mid-gw;side<=mid+gw;side++)set(sl,l,line,y,side,lineBlock());}

/**
 * The pitch of the ball's dimension nearest the ball (the one it is on or has just left) is used,
 * measured on X and Z. With x1=0 and x2=20, the ball is out
 * below 0.2 or above 20.8. It is then clamped to 0.55..20.45, inside the trigger band, so it
 * doesn't bounce again next tick. Reflected axes keep 35% of their speed, and hurtMarked makes the
 * server send the new velocity to clients.
 */
void keepBallInPitch(Entity e){String w=e.level().dimension().location().toString();Region pitch=null;double x=e.getX(),z=e.getZ(),best=Double.MAX_VALUE;for(Terrain t:terrains.values())if(t.pitch!=null&&Objects.equals(t.pitch.w(),w)){Region r=t.pitch;double dx=Math.max(0,Math.max(r.x1()-x,x-r.x2()-1)),dz=Math.max(0,Math.max(r.z1()-z,z-r.z2()-1));double d=dx*dx+dz*dz;if(d<best){best=d;pitch=r;}}if(pitch==null)return;boolean out=x<pitch.x1()+.2||x>pitch.x2()+.8||z<pitch.z1()+.2||z>pitch.z2()+.8;double nx=Math.max(pitch.x1()+.55,Math.min(pitch.x2()+.45,x)),nz=Math.max(pitch.z1()+.55,Math.min(pitch.z2()+.45,z));if(out){Vec3 v=e.getDeltaMovement();e.snapTo(nx,Math.max(e.getY(),pitch.y1()+.15),nz,e.getYRot(),e.getXRot());e.setDeltaMovement(nx!=x?-v.x*.35:v.x,v.y,nz!=z?-v.z*.35:v.z);e.hurtMarked=true;}}
}
