/*
 * Runs the server side of a football game: one instance, published through I, owns every manager
 * and receives lifecycle, tick, chat, entity-use and client key events, turning them into ball
 * kicks, match changes and client messages. Client key strings arrive through onKeys and handle,
 * which filter by match state and role before kicking the nearest ball. Each touch updates
 * lastTouch, assistTouch and the offside snapshot, which the automatic goal in tick and the /rf
 * offside command later read. All client-bound data leaves as pipe-separated strings through
 * sendKeys. bootstrapCore must run before the server-start hook.
 */
package pl.alnorel.realfootball;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class RealFootballMod {
    public static final ResourceLocation KEY_PACKET = ResourceLocation.fromNamespaceAndPath("realfootball", "keys");
    public static RealFootballMod I;
    Settings settings = new Settings();
    Stats stats = new Stats();
    Devices devices = new Devices();
    Clubs clubs = new Clubs();
    Match match = new Match();
    Terrains terrains = new Terrains();
    VARManager varManager = new VARManager();
    DiscordRelay discord = new DiscordRelay();
    FanManager fans = new FanManager();
    BallManager ballManager = new BallManager();
    Persistence persistence = new Persistence();
    /**
     * offsideSnap maps a player's UUID to block x, y, z at the latest touch, and offsideKicker is
     * the player who made that touch; the map is rebuilt on every touch.
     */
    Map<UUID,int[]> offsideSnap = new HashMap<>(); UUID offsideKicker;
    Map<UUID,Long> cooldowns = new HashMap<>();
    Map<UUID,String> chatInput = new HashMap<>();
    Map<UUID,Integer> spinAnim = new HashMap<>();
    Map<UUID,Integer> rainbowAnim = new HashMap<>();
    /**
     * lastTouch is the latest toucher and assistTouch the distinct player who touched just before;
     * the automatic goal names them as scorer and assist.
     */
    UUID lastTouch, assistTouch; long lastAutoGoalAt = 0L;

    public static boolean hasPerm(ServerPlayer p, int level){ return p.hasPermissions(level); }

    public void bootstrapCore(){ I=this; terrains.setSettings(settings); }
    /**
     * Managers are initialised one by one, and persistence.load runs after every init, so loaded
     * data goes into managers that are already set up.
     */
    public void onServerStarted(MinecraftServer server){ settings.init(server); stats.init(server); devices.init(server); clubs.init(server); terrains.init(server); varManager.init(server); discord.init(server); persistence.load(this,server); }
    /**
     * Saves state before stopping the Discord relay.
     */
    public void onServerStopping(MinecraftServer server){ persistence.save(this); discord.stop(); }
    public void onEndTick(MinecraftServer server){ tick(server); }
    public void onPlayerJoin(ServerPlayer p){ syncControls(p); }
    public void onEntityLoad(Entity entity, ServerLevel level){ ballManager.handleLoad(entity, level); }
    public void onKeys(ServerPlayer p, String code){ handle(p,code); }
    public InteractionResult onUseEntity(Player pl, InteractionHand hand, Entity entity) {
        // A main-hand use on a ball during an active match kicks it along the flat look direction:
        // sneaking gives a low pass (lowPass/12, lift .04), otherwise a shot (shot/8.5, lift .10).
        // For example, shot = 17 gives 2.0 horizontally. Outside a match, a ball still reports
        // SUCCESS without moving.
        if(pl instanceof ServerPlayer p && hand==InteractionHand.MAIN_HAND && ballManager.isBall(entity) && matchActive()) { recordTouch(p); Vec3 d=flat(p); boolean low=p.isShiftKeyDown(); double s=low?settings.lowPass/12.0:settings.shot/8.5; double up=low?.04:.10; ballManager.kick(entity,d.scale(s).add(0,up,0)); return InteractionResult.SUCCESS; }
        return ballManager.isBall(entity)?InteractionResult.SUCCESS:InteractionResult.PASS;
    }

    /**
     * Returns true to let the chat line through. Pending input is removed before it is applied, so
     * exactly one message is consumed per prompt and then treated as input, not chat.
     */
    public boolean onChat(ServerPlayer p, String text){ String mode=chatInput.remove(p.getUUID()); if(mode==null) return true; applyChatInput(p,mode,text); return false; }
    public void registerCommands(CommandDispatcher<CommandSourceStack> d){
        d.register(Commands.literal("optool").executes(c->{OPToolMenu.open(c.getSource().getPlayer());return 1;}));
        // The whole /rf tree needs permission level 2. The color arguments are greedy strings, so
        // they must come last and may contain spaces, and fans spawn uses red when no color is
        // given.
        d.register(Commands.literal("rf").requires(s->s.hasPermission(2))
            .then(Commands.literal("ball").then(Commands.argument("type", StringArgumentType.word()).executes(c->cmdBall(c.getSource(), StringArgumentType.getString(c,"type").toLowerCase(Locale.ROOT)))))
            .then(Commands.literal("ballspawn")
                .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                    .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                        .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                            .executes(c->cmdBallSpawn(c.getSource(), DoubleArgumentType.getDouble(c,"x"), DoubleArgumentType.getDouble(c,"y"), DoubleArgumentType.getDouble(c,"z"))))))
            )
            .then(Commands.literal("offside").executes(c->{ CommandSourceStack s=c.getSource(); ServerPlayer pl=s.getPlayer(); if(pl==null){ s.sendSuccess(()->Component.literal("[RF] /rf offside must be run by the referee in game."),false); return 0;} return offsideCheck(pl); }))
            .then(Commands.literal("link").executes(c->cmdLink(c.getSource())))
            .then(Commands.literal("fans")
                .then(Commands.literal("spawn").then(Commands.argument("count", IntegerArgumentType.integer(1,64)).executes(c->cmdFansSpawn(c.getSource(), IntegerArgumentType.getInteger(c,"count"), "red"))
                    .then(Commands.argument("color", StringArgumentType.greedyString()).executes(c->cmdFansSpawn(c.getSource(), IntegerArgumentType.getInteger(c,"count"), StringArgumentType.getString(c,"color"))))))
                .then(Commands.literal("color").then(Commands.argument("color", StringArgumentType.greedyString()).executes(c->cmdFansColor(c.getSource(), StringArgumentType.getString(c,"color")))))
                .then(Commands.literal("clear").executes(c->cmdFansClear(c.getSource())))
            )
            .then(Commands.literal("discord")
                .then(Commands.literal("test").executes(c->{ boolean posted=discord.selfTest(); c.getSource().sendSuccess(()->Component.literal(posted?"[RF] Discord test sent (post + edit) — check the channel and logs.":"[RF] Discord disabled or webhook_url not set."),false); return posted?1:0; }))
            )
        );
    }
    /**
     * Stores the pending input mode per player, replacing any earlier one, and closes the open
     * menu so the next chat line can be typed.
     */
    void startChatInput(ServerPlayer p, String mode, String prompt){ chatInput.put(p.getUUID(),mode); p.closeContainer(); p.sendSystemMessage(Component.literal("[RF INPUT] "+prompt),false); }
    void applyChatInput(ServerPlayer p, String mode, String text){
        if(mode.equals("GEMINI_KEY")){
            // Setting the key needs permission level 4, higher than the level 2 that the /rf
            // commands require.
            if(!hasPerm(p,4)){ p.sendSystemMessage(Component.literal("Only the server operator can set the global Gemini API key."),false); OPToolMenu.open(p); return; }
            // The trimmed text is stored as entered and written out at once.
            settings.gemini=text.trim(); settings.save(); p.sendSystemMessage(Component.literal("Global Gemini API key saved. It now applies to every Gemini feature."),false); OPToolMenu.settings(p);
        } else if(mode.equals("TERRAIN_NAME")){ terrains.setName(p,text.trim().isBlank()?"default":text.trim()); OPToolMenu.terrain(p); }
        else if(mode.equals("CLUB_NAME")){ p.sendSystemMessage(Component.literal(clubs.request(p,text.trim(),"white")),false); OPToolMenu.player(p); }
        else { p.sendSystemMessage(Component.literal("Unknown RF input."),false); OPToolMenu.open(p); }
    }

    public ItemEntity spawn(Level l, Vec3 v){ return ballManager.spawn(l,v); }
    /**
     * Spawns 0.35 blocks above the player's feet, so the ball does not start inside the ground.
     */
    public void spawnAt(ServerPlayer p){ spawn(p.level(),p.position().add(0,.35,0)); p.sendSystemMessage(Component.literal("Ball spawned"),false); }
    /**
     * Projects the view onto the horizontal plane and normalises it. Looking straight up gives
     * (0,1,0), then q = (0,0,0) with length below .001, so the fallback is +x (1,0,0).
     */
    Vec3 flat(ServerPlayer p){ Vec3 v=p.getViewVector(1); Vec3 q=new Vec3(v.x,0,v.z); if(q.lengthSqr()<.001) q=new Vec3(1,0,0); return q.normalize(); }
    /**
     * The search box is a cube of half-width r, but only balls strictly closer than r (compared as
     * squares) count, so box corners are excluded; the result is the nearest one or null.
     */
    ItemEntity near(ServerPlayer p,double r){ ItemEntity best=null; double d2=r*r; for(Entity e:p.level().getEntities(p,p.getBoundingBox().inflate(r),x->ballManager.isBall(x))){ double dd=e.distanceToSqr(p); if(dd<d2){d2=dd;best=(ItemEntity)e;} } return best; }
    /**
     * Stores the time at which the player may act again. A refused call leaves that time
     * unchanged, and one entry per player is shared by every action that uses this check.
     */
    boolean ready(ServerPlayer p,long ms){ long n=System.currentTimeMillis(); if(cooldowns.getOrDefault(p.getUUID(),0L)>n) return false; cooldowns.put(p.getUUID(),n+ms); return true; }

    void tick(MinecraftServer server){
        // Cadence by server tick count: every 1200 ticks a save, every 20 the match clock and UI
        // sync, every 40 the Discord matchcast.
        if(server.getTickCount()%1200==0) persistence.save(this);
        if(server.getTickCount()%20==0){ match.tick(); syncMatchUiAll(server); }
        if(server.getTickCount()%40==0){ discord.tickMatchcast(match); }
        animatePlayers(server);
        ballManager.tick(server);
        // Iterates over an array copy, so forget() calls inside the loop cannot disturb the
        // iteration.
        for(ItemEntity ball:ballManager.all().toArray(new ItemEntity[0])) {
            if(!ball.isAlive()) { ballManager.forget(ball.getUUID()); continue; }
            terrains.keepBallInPitch(ball);
            varManager.record(server,ball);
            // Automatic goal when a ball is inside a marked goal frame, at most once every 5 seconds.
            String frame = terrains.goalAt(ball.level().dimension().location().toString(), ball.blockPosition());
            // lastAutoGoalAt is one field for all balls, so a second ball in any goal within the
            // window scores nothing.
            if(frame != null && System.currentTimeMillis() - lastAutoGoalAt > 5000) {
                lastAutoGoalAt = System.currentTimeMillis();
                // Any frame name containing "Team 2" credits Team 2, and every other frame credits
                // Team 1. nameOf returns "Unknown" for a missing or offline toucher.
                String side = frame.contains("Team 2") ? "Team 2" : "Team 1";
                match.autoGoal(server, side, nameOf(server, lastTouch), nameOf(server, assistTouch));
            }
        }
    }

    void animatePlayers(MinecraftServer server){
        // Each tick turns the player 32 degrees and swings the main hand. The counter starts at
        // 14, giving 448 degrees in total. The key set is copied because entries are removed
        // inside the loop, and players who went offline are dropped.
        for(UUID id:new ArrayList<>(spinAnim.keySet())){ ServerPlayer p=server.getPlayerList().getPlayer(id); if(p==null){spinAnim.remove(id);continue;} int left=spinAnim.merge(id,-1,Integer::sum); p.setYRot(p.getYRot()+32f); p.setYBodyRot(p.getYRot()); p.setYHeadRot(p.getYRot()); p.swing(InteractionHand.MAIN_HAND,true); if(left<=0) spinAnim.remove(id); }
        // The countdown starts at 18, so left runs 17 to 0 and off-hand swings fall on 16, 12, 8,
        // 4 and 0, five in all.
        for(UUID id:new ArrayList<>(rainbowAnim.keySet())){ ServerPlayer p=server.getPlayerList().getPlayer(id); if(p==null){rainbowAnim.remove(id);continue;} int left=rainbowAnim.merge(id,-1,Integer::sum); if(left%4==0) p.swing(InteractionHand.OFF_HAND,true); if(left<=0) rainbowAnim.remove(id); }
    }
    /**
     * assistTouch moves only when a different player touches. With A then B, assist is A and last
     * is B, and a second touch by B leaves both unchanged.
     */
    void recordTouch(ServerPlayer p){ snapshotOffside(p); if(lastTouch==null||!lastTouch.equals(p.getUUID())){ assistTouch=lastTouch; lastTouch=p.getUUID(); } }
    /** Records the kicker and the positions of all field players and goalkeepers at the moment of the touch, for the offside check. */
    void snapshotOffside(ServerPlayer shooter){ offsideKicker=shooter.getUUID(); offsideSnap.clear(); for(ServerPlayer p:((ServerLevel)shooter.level()).players()){ String r=matchRole(p); if(r.equals("field")||r.equals("gk")||p==shooter) offsideSnap.put(p.getUUID(), new int[]{p.blockPosition().getX(),p.blockPosition().getY(),p.blockPosition().getZ()}); } }
    /**
     * An unknown type returns 0 and changes nothing. Otherwise the type becomes the default for
     * new balls and live balls are converted, with the count reported.
     */
    int cmdBall(CommandSourceStack s, String type){ if(!BallManager.valid(type)){ s.sendSuccess(()->Component.literal("[RF] Unknown ball type: "+type+" (available: "+String.join(", ", BallManager.BALL_TYPES)+")"),false); return 0; } ballManager.setDefaultType(type); int fixed=ballManager.applyType(type); s.sendSuccess(()->Component.literal("[RF] Ball type set: "+type+" ("+BallManager.describe(type)+") | live balls converted: "+fixed),false); return 1; }
    /**
     * Always spawns in the overworld, whatever the command source's dimension.
     */
    int cmdBallSpawn(CommandSourceStack s, double x,double y,double z){ ServerLevel l=s.getServer().overworld(); ballManager.spawn(l,new Vec3(x,y,z)); s.sendSuccess(()->Component.literal("[RF] Football spawned at "+x+" "+y+" "+z+"."),false); return 1; }

    // /rf offside — draws the attacker's line and the last defender's line on the attacker's pitch
    int offsideCheck(ServerPlayer referee){
        MinecraftServer server=((ServerLevel)referee.level()).getServer();
        // Prefers the kicker of the latest snapshot and falls back to lastTouch.
        UUID attacker= offsideKicker!=null?offsideKicker:lastTouch;
        if(attacker==null){ match.broadcast(server,"VAR: no recorded pass — play the ball first."); return 0; }
        int[] at=offsideSnap.get(attacker);
        ServerPlayer ap=server.getPlayerList().getPlayer(attacker);
        // If the attacker has no snapshot entry but is online, his current block position stands
        // in.
        if(at==null&&ap!=null) at=new int[]{ap.blockPosition().getX(),ap.blockPosition().getY(),ap.blockPosition().getZ()};
        if(at==null){ match.broadcast(server,"VAR: no attacker position recorded."); return 0; }
        String dim=referee.level().dimension().location().toString();
        Terrains.Terrain terrain=null;
        // The pitch test uses the pitch's own y1 with the attacker's x and z, so height is
        // ignored. The first terrain in map order whose pitch contains him is used.
        for(Terrains.Terrain t:terrains.terrains.values()) if(t.pitch!=null&&t.pitch.in(dim,new BlockPos(at[0],t.pitch.y1(),at[2]))){terrain=t;break;}
        if(terrain==null||terrain.pitch==null){ match.broadcast(server,"VAR: attacker is not on a known pitch (set one via OPTool > Terrain)."); return 0; }
        if(terrain.goalA==null||terrain.goalB==null){ match.broadcast(server,"VAR: this pitch has no goals marked."); return 0; }
        // The play axis is the longer horizontal side of the pitch, and a square pitch uses x.
        // Goal lines are the centre of each goal frame on that axis.
        Terrains.Region pitch=terrain.pitch; boolean xAxis=pitch.sx()>=pitch.sz();
        double goalLine=xAxis?(terrain.goalA.x1()+terrain.goalA.x2())/2.0:(terrain.goalA.z1()+terrain.goalA.z2())/2.0;
        double goalLine2=xAxis?(terrain.goalB.x1()+terrain.goalB.x2())/2.0:(terrain.goalB.z1()+terrain.goalB.z2())/2.0;
        double la=xAxis?at[0]:at[2];
        // Picks the goal nearer the attacker, with ties going to goal A. Example: goal A spans x
        // 10..12, giving 11.0, and goal B spans 90..92, giving 91.0. An attacker at x 80 is measured
        // against 91.0.
        double line=Math.abs(la-goalLine)<=Math.abs(la-goalLine2)?goalLine:goalLine2;
        double defLine=la; double defBest=Double.MAX_VALUE;
        // Every other snapshotted player is a candidate, whatever his club, and the one closest to
        // the chosen goal line becomes the defender line. With no candidates, defLine stays at the
        // attacker's position.
        for(var e:offsideSnap.entrySet()) if(!e.getKey().equals(attacker)){ double dline=xAxis?e.getValue()[0]:e.getValue()[2]; double d=Math.abs(dline-line); if(d<defBest){defBest=d;defLine=dline;} }
        boolean spalony=Math.abs(la-line)<Math.abs(defLine-line);
        ServerLevel lvl=(ServerLevel)referee.level();
        double yy=pitch.y1()+0.2;
        // Only the attacker line's color depends on the verdict; the defender line's color is
        // fixed.
        int attackerColor= spalony?0xFF3B30:0x30D158; int defenderColor=0x4A90E2;
        // Both lines float 0.2 above the pitch floor at block centres (+0.5), with a particle
        // every half block across the pitch's full width.
        if(xAxis) for(double z=pitch.z1()+0.5;z<=pitch.z2()+1.0;z+=0.5){ lvl.sendParticles(new DustParticleOptions(attackerColor,1),la+0.5,yy,z,1,0,0,0,0); lvl.sendParticles(new DustParticleOptions(defenderColor,1),defLine+0.5,yy,z,1,0,0,0,0); }
        else for(double x=pitch.x1()+0.5;x<=pitch.x2()+1.0;x+=0.5){ lvl.sendParticles(new DustParticleOptions(attackerColor,1),x,yy,la+0.5,1,0,0,0,0); lvl.sendParticles(new DustParticleOptions(defenderColor,1),x,yy,defLine+0.5,1,0,0,0,0); }
        match.broadcast(server,"VAR SPALONY: czerwona=napastnik, niebieska=ostatni obrońca → "+(spalony?"⚠ SPALONY!":"✔ NA GRZE."));
        return 1;
    }

    // /rf link — the player gets a Discord account link code to type on the Discord server
    int cmdLink(CommandSourceStack s){ ServerPlayer p=s.getPlayer(); if(p==null){ s.sendSuccess(()->Component.literal("[RF] /rf link is a player command."),false); return 0; } String code=discord.links().newCode(p.getUUID(),p.getName().getString()); p.sendSystemMessage(Component.literal("[RF] Your Discord link code: "+code),false); p.sendSystemMessage(Component.literal("[RF] Type /link "+code+" on the Real-Football Discord (valid 10 minutes)."),false); return 1; }

    // /rf fans — spawns jersey-colored fans around the player
    int cmdFansSpawn(CommandSourceStack s, int count, String color){ ServerPlayer p=s.getPlayer(); if(p==null){ s.sendSuccess(()->Component.literal("[RF] /rf fans spawn is a player command (fans spawn around you)."),false); return 0; } Integer c=FanManager.color(color); if(c==null){ s.sendSuccess(()->Component.literal("[RF] Unknown color: "+color+" (available: "+FanManager.colorNames()+")"),false); return 0; } int n=fans.spawn(p,count,c); s.sendSuccess(()->Component.literal("[RF] Spawned "+n+" fans in "+color+" jerseys."),false); return 1; }
    int cmdFansColor(CommandSourceStack s, String color){ Integer c=FanManager.color(color); if(c==null){ s.sendSuccess(()->Component.literal("[RF] Unknown color: "+color+" (available: "+FanManager.colorNames()+")"),false); return 0; } int n=0; for(ServerLevel l:s.getServer().getAllLevels()) n=Math.max(n,fans.recolor(l,c)); final int fn=n; s.sendSuccess(()->Component.literal("[RF] Re-jerseied "+fn+" fans to "+color+"."),false); return 1; }
    /**
     * Clears fans server-wide and reports the count that fans.clear returns.
     */
    int cmdFansClear(CommandSourceStack s){ int n=fans.clear(s.getServer()); s.sendSuccess(()->Component.literal("[RF] Removed "+n+" fans."),false); return 1; }

    String nameOf(MinecraftServer server, UUID id){ if(id==null) return "Unknown"; ServerPlayer p=server.getPlayerList().getPlayer(id); return p==null?"Unknown":p.getName().getString(); }
    /**
     * Every client-bound message, including controls, match UI and effects, goes through this one
     * channel.
     */
    void sendKeys(ServerPlayer p,String message){ ForgeBootstrap.sendKeys(p,message); }
    void syncControls(ServerPlayer p){ sendKeys(p,settings.packet()); }
    void syncControlsAll(MinecraftServer s){ for(ServerPlayer p:s.getPlayerList().getPlayers()) syncControls(p); }
    void syncMatchUiAll(MinecraftServer s){ for(ServerPlayer p:s.getPlayerList().getPlayers()) syncMatchUi(p); }
    /**
     * Sends MATCHUI|tactical|role|score|scorers. tactical is 1 only in a scoring state for field
     * or gk roles, and score and scorers are empty when no match exists.
     */
    void syncMatchUi(ServerPlayer p){ boolean active=match.state!=Match.State.NONE; boolean scoring=matchActive(); String role=active?matchRole(p):"none"; boolean canTactical=scoring&&(role.equals("field")||role.equals("gk")); sendKeys(p,"MATCHUI|"+(canTactical?"1":"0")+"|"+role+"|"+(active?match.score():"")+"|"+(active?match.scorers():"")); }
    /**
     * Only RUNNING, OVERTIME and PENALTIES count as active; other non-NONE states make players
     * "bench".
     */
    boolean matchActive(){ return match.state==Match.State.RUNNING||match.state==Match.State.OVERTIME||match.state==Match.State.PENALTIES; }
    /**
     * Priority is ref, then gk, then coach, then field, so a club owner who is also a goalkeeper
     * is "gk". Outside active play even a referee gets "bench".
     */
    String matchRole(ServerPlayer p){ if(!matchActive()) return match.state==Match.State.NONE?"none":"bench"; if(clubs.isReferee(p)) return "ref"; if(clubs.isGk(p.getUUID())) return "gk"; if(clubs.isClubOwner(p)) return "coach"; return "field"; }
    /**
     * The file name is teams plus milliseconds with disallowed characters replaced, so "Red FC"
     * becomes "Red_FC". Old files are pruned first, and the method returns the path or "save
     * failed: " plus the exception name.
     */
    String saveScoreboardFile(Match m, MinecraftServer server){ try{ Path dir=server.getServerDirectory().resolve("config/realfootball/scoreboards"); Files.createDirectories(dir); cleanupScoreboards(dir); Path file=dir.resolve((m.a+"_vs_"+m.b+"_"+System.currentTimeMillis()).replaceAll("[^A-Za-z0-9_.-]","_")+".txt"); Files.writeString(file,m.fileText(),StandardCharsets.UTF_8,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING); return file.toString(); }catch(Exception e){ return "save failed: "+e.getClass().getSimpleName(); } }
    /**
     * Deletes .txt files whose modification time is over 30 days old. Each failed deletion is
     * skipped on its own, so one locked file does not stop the rest.
     */
    void cleanupScoreboards(Path dir){ try{ Instant cutoff=Instant.now().minus(Duration.ofDays(30)); try(var stream=Files.newDirectoryStream(dir,"*.txt")){ for(Path f:stream){ try{ if(Files.getLastModifiedTime(f).toInstant().isBefore(cutoff)) Files.deleteIfExists(f); }catch(Exception ignored){} } } }catch(Exception ignored){} }
    void sendGoalFx(MinecraftServer server,String data){ sendFx(server,"GOALFX|"+data); }
    void sendFinalFx(MinecraftServer server,String data){ sendFx(server,"FINALFX|"+data); }
    void hideFinalFx(MinecraftServer server){ sendFx(server,"FINALHIDE|"); }
    /**
     * Broadcasts to every online player over the key channel.
     */
    void sendFx(MinecraftServer server,String message){ for(ServerPlayer p:server.getPlayerList().getPlayers()) sendKeys(p,message); }
    void handle(ServerPlayer p,String raw){
        if(raw.equals("OPEN_OPTOOL")){ OPToolMenu.open(p); return; }
        if(raw.equals("OPEN_MOBILE")){ OPToolMenu.mobile(p); return; }
        if(raw.equals("ROLE_PANEL")){ OPToolMenu.rolePanel(p); return; }
        // Expects DEVICE|a|b. The -1 limit keeps empty trailing parts, and missing parts become
        // "unknown". Mobile devices get the mobile menu at once.
        if(raw.startsWith("DEVICE|")){ String[] x=raw.split("\\|",-1); devices.set(p,x.length>1?x[1]:"unknown",x.length>2?x[2]:"unknown"); p.sendSystemMessage(Component.literal("Real-Football device set: "+devices.get(p).display()),false); if(devices.mobile(p)) OPToolMenu.mobile(p); return; }
        String k=raw.toUpperCase(Locale.ROOT); String role=matchRole(p);
        // A non-referee gets a refusal on the action bar, but a referee outside active play is
        // silently ignored by the next line.
        if(k.startsWith("REF_")&&!clubs.isReferee(p)){ p.sendSystemMessage(Component.literal("You do not have permission to use referee controls."),true); return; }
        if(k.startsWith("REF_")){ if(role.equals("ref")) refShortcut(p,k.substring(4)); return; }
        if(k.startsWith("GK_")&&(!matchActive()||!role.equals("gk"))) return;
        // hurtMarked makes the server send the new velocity to the client.
        if(k.startsWith("GK_")){ p.setDeltaMovement(gkVector(p,k)); p.hurtMarked=true; return; }
        if(!matchActive() || !(role.equals("field") || role.equals("gk"))) return;
        // During a match a goalkeeper may only DRIBBLE, which below becomes a catch.
        if(role.equals("gk") && !k.equals("DRIBBLE")) return;
        if(role.equals("field") && k.startsWith("GK_")) return;
        if(k.equals("PACE")){ p.addEffect(new MobEffectInstance(MobEffects.SPEED,100,1)); return; }
        if(k.equals("SLIDE")){ p.setDeltaMovement(flat(p).scale(.85).add(0,.03,0)); p.hurtMarked=true; return; }
        // Ball actions need a ball within 4 blocks and silently do nothing otherwise; the touch is
        // recorded only after a ball is found.
        ItemEntity b=near(p,4.0); if(b==null) return;
        // Side suffixes are dropped, so SHOOT_LEFT and SHOOT_RIGHT both act as SHOOT.
        recordTouch(p); Vec3 d=flat(p); String action=k.replace("_LEFT","").replace("_RIGHT","");
        // A goalkeeper's catch moves the ball 0.9 ahead and 1 block up and zeroes its motion.
        // Others push it .55 with a small lift.
        if(action.equals("DRIBBLE")){ if(clubs.isGk(p.getUUID())){ b.snapTo(p.getX()+d.x*.9,p.getY()+1.0,p.getZ()+d.z*.9,p.getYRot(),0); ballManager.kick(b,Vec3.ZERO); p.sendSystemMessage(Component.literal("Ball caught"),true); stats.event(p,"SAVE"); } else { ballManager.kick(b,d.scale(.55).add(0,.06,0)); stats.event(p,"DRIBBLE"); } return; }
        if(action.equals("SHOOT")){ ballManager.kick(b,d.scale(settings.shot/8.5).add(0,.10,0)); stats.event(p,"PASS"); return; }
        if(action.equals("POWER_SHOT")){ ballManager.kick(b,d.scale(settings.power/8.5).add(0,.16,0)); return; }
        if(action.equals("PASS_LOW")){ ballManager.kick(b,d.scale(settings.lowPass/12.0).add(0,.04,0)); stats.event(p,"PASS"); return; }
        if(action.equals("PASS_HIGH")){ ballManager.kick(b,d.scale(settings.highPass/14.0).add(0,.42,0)); stats.event(p,"PASS"); return; }
        // SPIN and RAINBOW share the cooldown entry, so either one blocks both for 10 seconds; on
        // cooldown nothing happens and no stat is recorded.
        if(action.equals("SPIN")){ if(ready(p,10000)){ spinAnim.put(p.getUUID(),14); p.swing(InteractionHand.MAIN_HAND,true); ballManager.kick(b,d.scale(.85).add(0,.05,0)); stats.event(p,"DRIBBLE"); } return; }
        if(action.equals("RAINBOW")){ if(ready(p,10000)){ rainbowAnim.put(p.getUUID(),18); p.swing(InteractionHand.OFF_HAND,true); p.setDeltaMovement(p.getDeltaMovement().add(0,.22,0)); p.hurtMarked=true; ballManager.kick(b,d.scale(.75).add(0,.55,0)); stats.event(p,"DRIBBLE"); } return; }
    }
    /**
     * side is the forward vector turned a quarter circle: f = (1,0,0) gives side (0,0,1). GK_LEFT
     * then yields (.25, .12, -.85), and a HIGH key lifts .65 instead of .12.
     */
    Vec3 gkVector(ServerPlayer p,String k){ Vec3 f=flat(p); Vec3 side=new Vec3(-f.z,0,f.x).normalize(); boolean l=k.contains("LEFT"); boolean high=k.contains("HIGH"); return side.scale(l?-.85:.85).add(f.scale(.25)).add(0,high?.65:.12,0); }
    /**
     * Only F5 (role panel) and F6 (stop the match) act; any other key just shows a notice on the
     * action bar.
     */
    void refShortcut(ServerPlayer p,String b){ MinecraftServer server=((ServerLevel)p.level()).getServer(); switch(b){ case "F5"-> OPToolMenu.rolePanel(p); case "F6"-> match.set(server,Match.State.STOPPED); default-> p.sendSystemMessage(Component.literal("Only F5 role panel and F6 stop match are active."),true);} }
}
