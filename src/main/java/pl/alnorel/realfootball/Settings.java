/*
 * Holds the server's tunable ball values, mobile overlay size and opacity, pitch generation flags,
 * key bindings and a Gemini API key, all kept in config/realfootball/settings.properties. init
 * writes defaults on first run and then loads, and each mutator saves the whole file right away.
 * packet serialises the bindings and overlay values into one CONFIG string. geminiAnalyzePitch
 * sends a pitch prompt to the Gemini API and records the HTTP status and the start of the reply in
 * two string fields that save also writes out.
 */
package pl.alnorel.realfootball;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Properties;

import net.minecraft.server.MinecraftServer;

public class Settings {

 /**
  * These defaults are repeated as fallbacks in load, so a change here has to be made there as
  * well.
  */
 public double shot=20, power=40, lowPass=12, highPass=12, curve=.35;
 /**
  * Percentages clamped to 60 to 160 and 30 to 100 by the methods below; load takes file values
  * without clamping.
  */
 public int mobileScale=100, mobileOpacity=80;
 public boolean generateGoals=true, generateLines=true, generateNets=true, generateFlags=true;
 /**
  * The "PUT_KEY_HERE" placeholder counts as no key in hasGemini. The two status strings are
  * overwritten by each geminiAnalyzePitch call.
  */
 public String gemini="PUT_KEY_HERE", lastGeminiStatus="not checked", lastGeminiPlan="default professional football pitch";
 /**
  * Null until init resolves it.
  */
 Path file;

 // Key bindings are GLFW key codes.
 public int curveRightKey=269,spinKey=78,rainbowKey=77,slideKey=71,mobileKey=75;
 /**
  * cycle has no name for these bindings, nor for mobileKey or the referee keys.
  */
 public int gkHighLeftKey=69,gkHighRightKey=82,gkLowLeftKey=90,gkLowRightKey=88;
 public int refF5=294,refF6=295;

 /**
  * On first run save writes the defaults so that load always reads an existing file; any failure
  * leaves the field defaults in place.
  */
 public void init(MinecraftServer s){try{Path dir=s.getServerDirectory().resolve("config/realfootball");Files.createDirectories(dir);file=dir.resolve("settings.properties");if(!Files.exists(file))save();load();}catch(Exception ignored){}}

 boolean hasGemini(){return gemini!=null&&!gemini.isBlank()&&!gemini.equals("PUT_KEY_HERE");}
 /**
  * Blocks the calling thread for up to 5 seconds to connect and 8 seconds for the request. Returns
  * true only for 2xx: a 404 sets lastGeminiStatus to "HTTP 404" and returns false because 404/100
  * is 4. lastGeminiPlan keeps at most the first 500 characters of the body, with newlines turned
  * into spaces.
  */
 boolean geminiAnalyzePitch(int w,int h){
  if(!hasGemini()){lastGeminiStatus="missing key";lastGeminiPlan="none";return false;}
  // The key is URL-encoded since it goes in the query string; the prompt is quoted through json
  // before going into the request body.
  try{String key=URLEncoder.encode(gemini.trim(),StandardCharsets.UTF_8);String prompt="Analyze a Minecraft football stadium region "+w+" by "+h+". Return a short pitch style plan with grass tone, line style, goal style: thick grey frame, cobweb net, tunnel depth, professional layout.";String body="{\"contents\":[{\"parts\":[{\"text\":"+json(prompt)+"}]}]}";HttpRequest req=HttpRequest.newBuilder().uri(URI.create("https://generativelanguage.googleapis.com/v1beta/models/gemini-1.5-flash:generateContent?key="+key)).timeout(Duration.ofSeconds(8)).header("Content-Type","application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();HttpResponse<String> res=HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build().send(req,HttpResponse.BodyHandlers.ofString());lastGeminiStatus="HTTP "+res.statusCode();lastGeminiPlan=res.body()==null?"empty":res.body().substring(0,Math.min(500,res.body().length())).replace('\n',' ');return res.statusCode()/100==2;}catch(Exception e){lastGeminiStatus=e.getClass().getSimpleName();lastGeminiPlan="network failed; using stored professional stadium style";return false;}
 }
 /**
  * Backslashes are escaped before quotes so the added escapes are not doubled; a"b becomes "a\"b".
  * Only these two characters are escaped, and the fixed prompt has no others that need it.
  */
 String json(String s){return "\""+s.replace("\\","\\\\").replace("\"","\\\"")+"\"";}

 /**
  * Throws if the file cannot be opened. Each value falls back to its default when absent or
  * unparseable, except lastGeminiPlan, which keeps its current value.
  */
 void load() throws IOException{Properties p=new Properties();try(InputStream in=Files.newInputStream(file)){p.load(in);}shot=doubleOf(p,"shot",20);power=doubleOf(p,"power",40);lowPass=doubleOf(p,"lowPass",12);highPass=doubleOf(p,"highPass",12);curve=doubleOf(p,"curve",.35);mobileScale=intOf(p,"mobileScale",100);mobileOpacity=intOf(p,"mobileOpacity",80);generateGoals=boolOf(p,"generateGoals",true);generateLines=boolOf(p,"generateLines",true);generateNets=boolOf(p,"generateNets",true);generateFlags=boolOf(p,"generateFlags",true);gemini=p.getProperty("geminiApiKey","PUT_KEY_HERE");lastGeminiPlan=p.getProperty("lastGeminiPlan",lastGeminiPlan);powerKey=intOf(p,"powerKey",70);lowKey=intOf(p,"lowKey",267);highKey=intOf(p,"highKey",266);curveLeftKey=intOf(p,"curveLeftKey",268);curveRightKey=intOf(p,"curveRightKey",269);spinKey=intOf(p,"spinKey",78);rainbowKey=intOf(p,"rainbowKey",77);slideKey=intOf(p,"slideKey",71);mobileKey=intOf(p,"mobileKey",75);gkHighLeftKey=intOf(p,"gkHighLeftKey",69);gkHighRightKey=intOf(p,"gkHighRightKey",82);gkLowLeftKey=intOf(p,"gkLowLeftKey",90);gkLowRightKey=intOf(p,"gkLowRightKey",88);refF5=intOf(p,"refF5",294);refF6=intOf(p,"refF6",295);}

 /**
  * Declared after load, which Java allows; their defaults are mirrored in load's fallbacks.
  */
 public int powerKey=70,lowKey=267,highKey=266,curveLeftKey=268;
 /**
  * lastGeminiStatus is not written, so it resets to "not checked" on each start. Persistence.store
  * writes the file, so a failed write leaves the old one whole.
  */
 void save(){try{Properties p=new Properties();p.setProperty("shot",""+shot);p.setProperty("power",""+power);p.setProperty("lowPass",""+lowPass);p.setProperty("highPass",""+highPass);p.setProperty("curve",""+curve);p.setProperty("mobileScale",""+mobileScale);p.setProperty("mobileOpacity",""+mobileOpacity);p.setProperty("generateGoals",""+generateGoals);p.setProperty("generateLines",""+generateLines);p.setProperty("generateNets",""+generateNets);p.setProperty("generateFlags",""+generateFlags);p.setProperty("geminiApiKey",gemini);p.setProperty("lastGeminiPlan",lastGeminiPlan);p.setProperty("powerKey",""+powerKey);p.setProperty("lowKey",""+lowKey);p.setProperty("highKey",""+highKey);p.setProperty("curveLeftKey",""+curveLeftKey);p.setProperty("curveRightKey",""+curveRightKey);p.setProperty("spinKey",""+spinKey);p.setProperty("rainbowKey",""+rainbowKey);p.setProperty("slideKey",""+slideKey);p.setProperty("mobileKey",""+mobileKey);p.setProperty("gkHighLeftKey",""+gkHighLeftKey);p.setProperty("gkHighRightKey",""+gkHighRightKey);p.setProperty("gkLowLeftKey",""+gkLowLeftKey);p.setProperty("gkLowRightKey",""+gkLowRightKey);p.setProperty("refF5",""+refF5);p.setProperty("refF6",""+refF6);new Persistence().store(p,file,"Real-Football settings");}catch(Exception ignored){}}

 /**
  * An absent key parses the default's own text, and unparseable text also returns the default.
  */
 double doubleOf(Properties p,String k,double d){try{return Double.parseDouble(p.getProperty(k,""+d));}catch(Exception e){return d;}}
 int intOf(Properties p,String k,int d){try{return Integer.parseInt(p.getProperty(k,""+d));}catch(Exception e){return d;}}
 /**
  * Any value other than "true", in any case, reads as false rather than the default: "yes" gives
  * false.
  */
 boolean boolOf(Properties p,String k,boolean d){return Boolean.parseBoolean(p.getProperty(k,""+d));}

 /**
  * Seventeen comma-separated values after "CONFIG|": fifteen key codes, then scale and opacity.
  * Any reader has to split them in this order.
  */
 String packet(){return "CONFIG|"+powerKey+","+lowKey+","+highKey+","+curveLeftKey+","+curveRightKey+","+spinKey+","+rainbowKey+","+slideKey+","+mobileKey+","+gkHighLeftKey+","+gkHighRightKey+","+gkLowLeftKey+","+gkLowRightKey+","+refF5+","+refF6+","+mobileScale+","+mobileOpacity;}

 // Advances the named binding to the next key in the fixed rotation.
 void cycle(String which){int[] keys=new int[]{69,70,71,75,77,78,82,88,90,266,267,268,269,294,295};if(which.equals("spin"))spinKey=next(spinKey,keys);else if(which.equals("rainbow"))rainbowKey=next(rainbowKey,keys);else if(which.equals("slide"))slideKey=next(slideKey,keys);else if(which.equals("low"))lowKey=next(lowKey,keys);else if(which.equals("high"))highKey=next(highKey,keys);else if(which.equals("left"))curveLeftKey=next(curveLeftKey,keys);else if(which.equals("right"))curveRightKey=next(curveRightKey,keys);else if(which.equals("power"))powerKey=next(powerKey,keys);save();}

 /**
  * Each call saves; 150 plus 20 clamps to 160.
  */
 void mobileScale(int delta){mobileScale=Math.max(60,Math.min(160,mobileScale+delta));save();}
 void mobileOpacity(int delta){mobileOpacity=Math.max(30,Math.min(100,mobileOpacity+delta));save();}

 /**
  * Wraps from the last code to the first, so 295 goes to 69; a code not in the list also restarts
  * at keys[0].
  */
 int next(int current,int[] keys){for(int i=0;i<keys.length;i++)if(keys[i]==current)return keys[(i+1)%keys.length];return keys[0];}
 /**
  * Covers the fifteen codes of cycle's rotation; any other code shows as "Key" plus the number.
  */
 String keyName(int k){switch(k){case 69:return"E";case 70:return"F";case 71:return"G";case 75:return"K";case 77:return"M";case 78:return"N";case 82:return"R";case 88:return"X";case 90:return"Z";case 266:return"PgUp";case 267:return"PgDn";case 268:return"Home";case 269:return"End";case 294:return"F5";case 295:return"F6";default:return"Key"+k;}}
}
