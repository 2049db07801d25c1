/*
 * Records ball positions into a bounded in-memory buffer and writes them out as a self-contained
 * HTML replay page. record appends one frame per call and drops the oldest beyond maxFrames.
 * render writes the whole buffer as a page under config/realfootball/var in the server directory.
 * The directory is set up lazily by init from either path, and each init and render first deletes
 * replay files older than 30 days. Disabling only stops new frames; frames already stored stay.
 */
package pl.alnorel.realfootball;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class VARManager{
 /**
  * One sample: the server tick count plus the ball's coordinates.
  */
 static class Frame{long tick;double x,y,z;Frame(long t,double a,double b,double c){tick=t;x=a;y=b;z=c;}}
 /**
  * maxFrames bounds memory; the page plays 20 frames per second, so 14400 frames last 12 minutes
  * of playback.
  */
 boolean enabled=true;int maxFrames=14400;Deque<Frame> frames=new ArrayDeque<>();Path dir;
 /**
  * Exceptions are ignored here, and cleanup runs only after the directory has been created.
  */
 void init(MinecraftServer s){try{dir=s.getServerDirectory().resolve("config/realfootball/var");Files.createDirectories(dir);cleanup();}catch(Exception e){}}
 /**
  * Frames join at the tail and the oldest leave from the head, so the deque stays in tick order.
  */
 void record(MinecraftServer s,Entity ball){if(!enabled)return;if(dir==null)init(s);frames.addLast(new Frame(s.getTickCount(),ball.getX(),ball.getY(),ball.getZ()));while(frames.size()>maxFrames)frames.removeFirst();}
 void toggle(ServerPlayer p){enabled=!enabled;p.sendSystemMessage(Component.literal("VAR recording "+(enabled?"enabled":"disabled")),false);}
 /**
  * Only .html files last modified more than 30 days ago are removed; a failure on one file skips
  * it without stopping the others.
  */
 void cleanup(){if(dir==null)return;try(DirectoryStream<Path> st=Files.newDirectoryStream(dir,"*.html")){Instant cutoff=Instant.now().minus(Duration.ofDays(30));for(Path p:st){try{if(Files.getLastModifiedTime(p).toInstant().isBefore(cutoff))Files.deleteIfExists(p);}catch(Exception ignored){}}}catch(Exception ignored){}}
 /**
  * The file name uses the current epoch milliseconds, and CREATE with TRUNCATE_EXISTING overwrites
  * a file of the same name instead of failing; write errors are reported to the player, not
  * thrown.
  */
 void render(ServerPlayer p,Match m,Terrains t){if(dir==null)init(((ServerLevel)p.level()).getServer());cleanup();if(frames.isEmpty()){p.sendSystemMessage(Component.literal("No VAR frames recorded yet."),false);return;}String name="var_"+System.currentTimeMillis()+".html";Path file=dir.resolve(name);try{Files.writeString(file,html(m,t),StandardCharsets.UTF_8,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING);p.sendSystemMessage(Component.literal("VAR replay rendered: "+file.toString()),false);p.sendSystemMessage(Component.literal("Open this HTML file from server folder. Old VAR files auto-delete after 30 days."),false);}catch(IOException e){p.sendSystemMessage(Component.literal("VAR render failed: "+e.getMessage()),false);}}
 /**
  * Frames become a JavaScript array of [tick,x,y,z]. The page centres the first frame and draws 8
  * pixels per block times zoom, with X horizontal and Z vertical, while the pitch markings are
  * fixed canvas shapes. Play advances one frame every 50 ms and wraps to the start, the ±1s
  * buttons move 20 frames clamped to the array, and m.info() is escaped before it goes in.
  */
 String html(Match m,Terrains t){StringBuilder data=new StringBuilder();for(Frame f:frames){if(data.length()>0)data.append(',');data.append('[').append(f.tick).append(',').append(round(f.x)).append(',').append(round(f.y)).append(',').append(round(f.z)).append(']');}return "<!doctype html><html><head><meta charset='utf-8'><title>Real-Football VAR</title><style>body{margin:0;background:#111;color:white;font-family:Arial}#bar{padding:10px;background:#181818;display:flex;gap:12px;align-items:center}button{font-size:16px;padding:8px 12px}canvas{display:block;margin:auto;background:#176b2c;border:6px solid white}.pill{background:#333;padding:6px 10px;border-radius:12px}</style></head><body><div id='bar'><b>Real-Football VAR Review</b><span class='pill'>"+esc(m.info())+"</span><button onclick='play()'>Play/Pause</button><button onclick='i=Math.max(0,i-20);draw()'>-1s</button><button onclick='i=Math.min(fr.length-1,i+20);draw()'>+1s</button><button onclick='zoom*=1.25;draw()'>Zoom+</button><button onclick='zoom/=1.25;draw()'>Zoom-</button><span id='t'></span></div><canvas id='c' width='1100' height='650'></canvas><script>const fr=["+data+"];let i=0,on=false,zoom=1;const c=document.getElementById('c'),x=c.getContext('2d');function sx(v){return c.width/2+(v-fr[0][1])*8*zoom}function sy(v){return c.height/2+(v-fr[0][3])*8*zoom}function line(a,b,c,d){x.beginPath();x.moveTo(a,b);x.lineTo(c,d);x.stroke()}function draw(){x.clearRect(0,0,c.width,c.height);x.fillStyle='#176b2c';x.fillRect(0,0,c.width,c.height);x.strokeStyle='white';x.lineWidth=4;x.strokeRect(80,60,c.width-160,c.height-120);line(c.width/2,60,c.width/2,c.height-60);x.beginPath();x.arc(c.width/2,c.height/2,70,0,Math.PI*2);x.stroke();x.strokeRect(80,c.height/2-120,150,240);x.strokeRect(c.width-230,c.height/2-120,150,240);x.fillStyle='yellow';x.fillText('Goal Team 1',20,c.height/2);x.fillText('Goal Team 2',c.width-110,c.height/2);let f=fr[i]||fr[0];x.fillStyle='white';x.beginPath();x.arc(sx(f[1]),sy(f[3]),14,0,Math.PI*2);x.fill();x.strokeStyle='black';x.stroke();document.getElementById('t').textContent='tick '+f[0]+' pos '+f[1]+','+f[2]+','+f[3]+' frame '+i+'/'+(fr.length-1)}function play(){on=!on}setInterval(()=>{if(on){i=(i+1)%fr.length;draw()}},50);draw();</script></body></html>";}
 /**
  * Locale.US keeps '.' as the decimal separator, so no comma splits a number in the array; 3.14159
  * becomes 3.14. esc replaces & first, so the entities it adds for <, > and double quotes are not
  * escaped twice.
  */
 String round(double d){return String.format(Locale.US,"%.2f",d);}String esc(String s){return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");}
}
