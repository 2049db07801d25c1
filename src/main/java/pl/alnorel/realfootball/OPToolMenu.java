/*
 * Builds the server-side chest GUIs for the football mod's tool: a main hub plus admin, coach,
 * player, referee, match, terrain, ball-setting, stats and control panels. Each panel function
 * builds a fresh Menu, places named items in a 54-slot container, binds click actions to some
 * slots, and opens it for the player. Clicking a bound slot in ActionMenu runs that action with
 * the clicking player. Most actions call into the shared mod instance (clubs, match, terrains,
 * settings, stats) and then reopen a panel so its labels show the new state. Small gate helpers
 * send a refusal message and return false when access is refused.
 */
package pl.alnorel.realfootball;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public class OPToolMenu {
    /**
     * Every panel reads and changes state through this one shared mod instance, so all players'
     * menus act on the same match, club list and settings.
     */
    static RealFootballMod M() { return RealFootballMod.I; }

    /**
     * Shared refusal text, used by op, owner and the level-gated buttons, so callers only have to
     * check a boolean.
     */
    static void deny(ServerPlayer p){
        p.sendSystemMessage(Component.literal("You do not have permission to use this OPTool."), false);
    }

    /**
     * Gate for operator panels: it requires permission level 2 and sends the refusal message
     * itself before returning false.
     */
    static boolean op(ServerPlayer p){
        if(!RealFootballMod.hasPerm(p,2)){ deny(p); return false; }
        return true;
    }

    /**
     * Only referee membership counts here, so an operator who is not listed as a referee is
     * refused. It sends its own message rather than calling deny.
     */
    static boolean ref(ServerPlayer p){
        if(!M().clubs.isReferee(p)){ p.sendSystemMessage(Component.literal("You do not have permission to use referee controls."),false); return false; }
        return true;
    }

    /**
     * Level-2 permission is checked before club ownership, so operators reach the coach panel
     * without owning a club.
     */
    static boolean owner(ServerPlayer p){
        if(RealFootballMod.hasPerm(p,2)) return true;
        if(!M().clubs.isClubOwner(p)){ deny(p); return false; }
        return true;
    }

    /**
     * The gates run inside the lambdas at click time, so every player sees all role buttons and is
     * refused only on click. The Match button accepts either level 2 or referee status, which is
     * looser than op and ref taken singly.
     */
    public static void open(ServerPlayer p){
        Menu m = new Menu("Real-Football OPTool", p);
        // Replaces the nether-star title item that the Menu constructor already put in slot 4.
        m.text(4, Items.NETHER_STAR, "Real-Football OPTool");
        m.button(10, Items.COMMAND_BLOCK, "Admin / OP", pl -> { if(op(pl)) admin(pl); });
        m.button(11, Items.GOLDEN_HELMET, "Coach / Club Owner", pl -> { if(owner(pl)) coach(pl); });
        m.button(12, Items.PLAYER_HEAD, "Player", OPToolMenu::player);
        m.button(13, Items.GOAT_HORN, "Referee", pl -> { if(ref(pl)) referee(pl); });
        m.button(14, Items.CLOCK, "Match", pl -> { if(RealFootballMod.hasPerm(pl,2) || M().clubs.isReferee(pl)) match(pl); else deny(pl); });
        m.button(15, Items.WRITABLE_BOOK, "Controls", OPToolMenu::controlsHelp);
        if(M().devices.mobile(p)) m.button(16, Items.SLIME_BALL, "Mobile", OPToolMenu::mobile);
        // Device and match text are read when the hub is built and stay as shown until it is
        // reopened.
        m.text(31, Items.PAPER, "Device: " + M().devices.get(p).display());
        m.text(32, Items.PAPER, "Match: " + M().match.info());
        m.open();
    }

    /**
     * Picks one panel by fixed priority: referee, then coach, then player. A referee who also owns
     * a club therefore gets the referee panel.
     */
    static void rolePanel(ServerPlayer p){
        if(M().clubs.isReferee(p)) referee(p);
        else if(RealFootballMod.hasPerm(p,2) || M().clubs.isClubOwner(p)) coach(p);
        else player(p);
    }

    /**
     * This method does no permission check of its own; the hub reaches it through op. Buttons that
     * need level 4 check again when clicked.
     */
    static void admin(ServerPlayer p){
        Menu m = new Menu("Admin OPTool", p);
        m.text(4, Items.COMMAND_BLOCK, "Admin / Server Operator");
        m.button(10, Items.GRASS_BLOCK, "Terrain / Gemini Pitch", OPToolMenu::terrain);
        m.button(11, Items.CLOCK, "Match Control", OPToolMenu::match);
        m.button(12, Items.SNOWBALL, "Spawn Ball", M()::spawnAt);
        m.button(13, Items.REDSTONE, "Ball Defaults", OPToolMenu::settings);
        m.button(14, Items.GOLD_INGOT, "Top Money", pl -> M().clubs.top(pl));
        // toggleBudgets returns the text to show; the admin panel is then rebuilt and reopened.
        m.button(15, Items.EMERALD, "Toggle Budgets", pl -> { pl.sendSystemMessage(Component.literal(M().clubs.toggleBudgets()),false); admin(pl); });
        m.button(16, Items.LIME_BANNER, "Approve Pending Club", OPToolMenu::pendingClubs);
        // The nearest player is looked up at click time. When there is none, a fixed message is
        // sent and addRef is not called.
        m.button(17, Items.NAME_TAG, "Add nearest Referee", pl -> { var t=M().clubs.nearest(pl); pl.sendSystemMessage(Component.literal(t==null?"No nearby player":M().clubs.addRef(t)),false); });
        m.button(18, Items.BARRIER, "Remove nearest Referee", pl -> { var t=M().clubs.nearest(pl); pl.sendSystemMessage(Component.literal(t==null?"No nearby player":M().clubs.removeRef(t)),false); });
        // Needs level 4, which is stricter than the level-2 gate on the panel. The key is then
        // typed in chat under the GEMINI_KEY input tag.
        m.button(19, Items.WRITABLE_BOOK, "Set Gemini API Key", pl -> { if(RealFootballMod.hasPerm(pl,4)) M().startChatInput(pl,"GEMINI_KEY","Type global Gemini API key."); else pl.sendSystemMessage(Component.literal("Only server operator can set Gemini API key."),false); });
        m.button(20, Items.REPEATER, "Operator Control Settings", pl -> { if(RealFootballMod.hasPerm(pl,4)) controlSettings(pl); else deny(pl); });
        m.button(21, Items.ENDER_EYE, "Render VAR", pl -> M().varManager.render(pl, M().match, M().terrains));
        m.button(22, Items.EXPERIENCE_BOTTLE, "Stats Editor", OPToolMenu::statsEditor);
        m.back(49);
        m.open();
    }

    /**
     * Each click approves one club and rebuilds the list, so the label set reflects what
     * pendingClubNames returns after approval.
     */
    static void pendingClubs(ServerPlayer p){
        Menu m = new Menu("Pending Clubs", p);
        m.text(4, Items.LIME_BANNER, "Choose club to approve");
        List<String> pending = M().clubs.pendingClubNames();
        // These 21 slots are rows 1 to 3, columns 1 to 7, inside the border. With 25 pending
        // names, only the first 21 get buttons.
        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
        for(int i=0;i<pending.size() && i<slots.length;i++){
            // A new local on each pass gives each lambda its own club name to capture.
            String pc = pending.get(i);
            m.button(slots[i], Items.PAPER, pc, pl -> { pl.sendSystemMessage(Component.literal(M().clubs.approve(pc)),false); pendingClubs(pl); });
        }
        // The barrier label appears only for an empty list. Otherwise slot 22 may hold the 13th
        // club's button.
        if(pending.isEmpty()) m.text(22, Items.BARRIER, "No pending clubs");
        m.back(49);
        m.open();
    }

    /**
     * No gate: any player may open this panel. The club text is read when the panel is built.
     */
    static void player(ServerPlayer p){
        Menu m = new Menu("Player Match Panel", p);
        m.text(4, Items.PLAYER_HEAD, "Player Panel / F5");
        m.text(10, Items.PAPER, "Club: " + M().clubs.myInfo(p));
        m.button(11, Items.MAP, "Show Offers", pl -> M().clubs.showOffers(pl));
        m.button(12, Items.LIME_DYE, "Accept First Offer", pl -> { pl.sendSystemMessage(Component.literal(M().clubs.acceptFirst(pl)),false); player(pl); });
        m.button(13, Items.EXPERIENCE_BOTTLE, "Show Stats", pl -> M().stats.show(pl));
        m.button(16, Items.GOLDEN_HELMET, "Request New Club (free agent only)", pl -> M().startChatInput(pl,"CLUB_NAME","Type new club name. You must be a free agent."));
        // The substitution request is broadcast to the whole server with the player's name. The
        // refusal button beside it only messages the clicker.
        m.button(14, Items.OAK_DOOR, "Request substitution / I want to leave pitch", pl -> M().match.broadcast(((ServerLevel)pl.level()).getServer(), pl.getName().getString() + " requests substitution"));
        m.button(15, Items.REDSTONE, "I do NOT want to leave pitch", pl -> pl.sendSystemMessage(Component.literal("Substitution rejected by player."),false));
        m.back(49);
        m.open();
    }

    static void coach(ServerPlayer p){
        Menu m = new Menu("Coach Match Panel", p);
        m.text(4, Items.GOLDEN_HELMET, "Coach / Club Owner Panel / F5");
        m.text(10, Items.PAPER, M().clubs.ownedInfo(p));
        // Each offer passes the same fixed arguments 1000L and 10, with the target chosen as the
        // nearest player at click time.
        m.button(11, Items.EMERALD, "Offer nearest player", pl -> { var t=M().clubs.nearest(pl); pl.sendSystemMessage(Component.literal(t==null?"No nearby player":M().clubs.offerFromOwnedClub(pl,t,1000L,10)),false); });
        m.button(12, Items.TURTLE_HELMET, "Set nearest GK", pl -> { var t=M().clubs.nearest(pl); pl.sendSystemMessage(Component.literal(t==null?"No nearby player":M().clubs.setGk(pl,t)),false); });
        // The kicker's UUID is stored on the shared match, and the ball spawns 0.35 above the
        // coach's feet.
        m.button(13, Items.IRON_SWORD, "Free Kick: choose nearest kicker", pl -> { var t=M().clubs.nearest(pl); if(t==null) pl.sendSystemMessage(Component.literal("No nearby player"),false); else { M().match.freeKickKicker = t.getUUID(); M().spawn(pl.level(), pl.position().add(0,.35,0)); M().match.broadcast(((ServerLevel)pl.level()).getServer(), "Free kick kicker selected: " + t.getName().getString() + ". Ball spawned at coach position."); } });
        m.button(14, Items.SHIELD, "Wall: add nearest player", pl -> { var t=M().clubs.nearest(pl); if(t==null) pl.sendSystemMessage(Component.literal("No nearby player"),false); else { M().match.wall.add(t.getUUID()); M().match.broadcast(((ServerLevel)pl.level()).getServer(), "Wall player added: " + t.getName().getString() + " | wall=" + M().match.wall.size()); } });
        // The ball goes to the centre of the stored spot block, 0.35 above its base. For example,
        // spot (10,64,-3) gives (10.5,64.35,-2.5). With no stored spot, the thrower is still
        // recorded but no ball is spawned.
        m.button(15, Items.ARROW, "Throw-in: choose nearest thrower", pl -> { var t=M().clubs.nearest(pl); if(t==null) pl.sendSystemMessage(Component.literal("No nearby player"),false); else { M().match.thrower = t.getUUID(); if(M().match.throwSpot!=null) M().spawn(pl.level(), new Vec3(M().match.throwSpot.getX()+.5, M().match.throwSpot.getY()+.35, M().match.throwSpot.getZ()+.5)); M().match.broadcast(((ServerLevel)pl.level()).getServer(), "Throw-in taker selected: " + t.getName().getString() + ". Ball spawned at referee throw-in spot."); } });
        m.button(16, Items.SLIME_BALL, "Place ball at coach position for free kick", pl -> { M().spawn(pl.level(), pl.position().add(0,.35,0)); M().match.broadcast(((ServerLevel)pl.level()).getServer(), "Free kick ball placed at coach position"); });
        m.back(49);
        m.open();
    }

    /**
     * Most decision buttons reopen this panel afterwards so the match text in slot 9 shows the new
     * state. Stop and Start do not reopen it.
     */
    static void referee(ServerPlayer p){
        Menu m = new Menu("Referee Match Panel", p);
        m.text(4, Items.GOAT_HORN, "Referee Panel / F5. F6 = Stop Match only.");
        m.text(9, Items.PAPER, M().match.info());
        m.button(10, Items.RED_CONCRETE, "F6 / Stop Match", pl -> M().match.set(((ServerLevel)pl.level()).getServer(), Match.State.STOPPED));
        m.button(11, Items.LIME_CONCRETE, "Start / Resume", pl -> M().match.set(((ServerLevel)pl.level()).getServer(), Match.State.RUNNING));
        // The scorer comes from nearestName and the assist from assistName. The last argument is
        // false here and true for the own-goal buttons.
        m.button(12, Items.EMERALD, "Add Goal Team 1", pl -> { M().match.goalBy(((ServerLevel)pl.level()).getServer(),"Team 1",nearestName(pl),assistName(pl),false); referee(pl); });
        m.button(13, Items.EMERALD, "Add Goal Team 2", pl -> { M().match.goalBy(((ServerLevel)pl.level()).getServer(),"Team 2",nearestName(pl),assistName(pl),false); referee(pl); });
        m.button(14, Items.REDSTONE, "Remove Goal Team 1", pl -> { M().match.removeGoal(((ServerLevel)pl.level()).getServer(),"Team 1"); referee(pl); });
        m.button(15, Items.REDSTONE, "Remove Goal Team 2", pl -> { M().match.removeGoal(((ServerLevel)pl.level()).getServer(),"Team 2"); referee(pl); });
        m.button(16, Items.ORANGE_DYE, "Own Goal -> Team 1", pl -> { M().match.goalBy(((ServerLevel)pl.level()).getServer(),"Team 1",nearestName(pl),assistName(pl),true); referee(pl); });
        m.button(17, Items.ORANGE_DYE, "Own Goal -> Team 2", pl -> { M().match.goalBy(((ServerLevel)pl.level()).getServer(),"Team 2",nearestName(pl),assistName(pl),true); referee(pl); });
        // penalty reopens the referee panel itself, so these lambdas do not.
        m.button(19, Items.WHITE_DYE, "Penalty Team 1", pl -> penalty(pl,"Team 1"));
        m.button(20, Items.WHITE_DYE, "Penalty Team 2", pl -> penalty(pl,"Team 2"));
        m.button(21, Items.IRON_SWORD, "Free Kick Team 1", pl -> { M().match.freeKick(pl,"Team 1"); referee(pl); });
        m.button(22, Items.IRON_SWORD, "Free Kick Team 2", pl -> { M().match.freeKick(pl,"Team 2"); referee(pl); });
        m.button(23, Items.ARROW, "Throw-in Team 1 at referee", pl -> { M().match.throwIn(pl,"Team 1"); referee(pl); });
        m.button(24, Items.ARROW, "Throw-in Team 2 at referee", pl -> { M().match.throwIn(pl,"Team 2"); referee(pl); });
        m.button(25, Items.BARRIER, "Undo Last Decision", pl -> { M().match.undo(((ServerLevel)pl.level()).getServer()); referee(pl); });
        m.button(26, Items.LIME_DYE, "Approve System Goal", pl -> { M().match.approveAuto(((ServerLevel)pl.level()).getServer()); referee(pl); });
        m.button(27, Items.RED_DYE, "Cancel System Goal", pl -> { M().match.cancelAuto(((ServerLevel)pl.level()).getServer()); referee(pl); });
        // The review is announced to everyone before the render runs for the clicking referee.
        m.button(28, Items.ENDER_EYE, "VAR Review", pl -> { M().match.broadcast(((ServerLevel)pl.level()).getServer(),"VAR REVIEW"); M().varManager.render(pl,M().match,M().terrains); });
        m.button(29, Items.MILK_BUCKET, "End Scoreboard / Hide", pl -> { M().hideFinalFx(((ServerLevel)pl.level()).getServer()); M().match.broadcast(((ServerLevel)pl.level()).getServer(), "Final scoreboard hidden by referee."); referee(pl); });
        m.back(49);
        m.open();
    }

    /**
     * Falls back to the caller's own name when nobody is near, so a goal always has a scorer name.
     */
    static String nearestName(ServerPlayer p){ var n=M().clubs.nearest(p); return n==null?p.getName().getString():n.getName().getString(); }
    // Closest player in the same level, excluding the caller and the nearest player (the scorer)
    static String assistName(ServerPlayer p){
        // bd starts at 999999 as a squared distance, so players about 1000 blocks or more away
        // (1000² = 1,000,000) are never picked. The method returns "none" when no candidate is
        // found.
        var n=M().clubs.nearest(p); ServerPlayer best=null; double bd=999999;
        for(ServerPlayer x:((ServerLevel)p.level()).getServer().getPlayerList().getPlayers()){
            // Players in another level are skipped because distanceToSqr compares raw coordinates
            // regardless of level.
            if(x==p||x==n||x.level()!=p.level()) continue;
            double d=x.distanceToSqr(p); if(d<bd){bd=d;best=x;}
        }
        return best==null?"none":best.getName().getString();
    }

    static void penalty(ServerPlayer p, String team){
        // The penalty is recorded on the match first, whether or not the teleport below can
        // happen.
        M().match.penalty(((ServerLevel)p.level()).getServer(),team);
        BlockPos spot = M().terrains.penaltySpot(p, team);
        var kicker = M().clubs.nearest(p);
        // Teleports to the block centre and one block up: spot (5,63,20) puts the kicker at
        // (5.5,64,20.5). The empty flag set makes the coordinates absolute, and the kicker's
        // current rotation is kept.
        if(spot!=null && kicker!=null) kicker.teleportTo((ServerLevel)p.level(), spot.getX()+.5, spot.getY()+1, spot.getZ()+.5, Set.of(), kicker.getYRot(), kicker.getXRot(), false);
        else p.sendSystemMessage(Component.literal("Penalty spot or nearby player missing."),false);
        // Reopened in both branches so the referee stays in the panel.
        referee(p);
    }

    /**
     * Button labels show a and b as they were when the panel was built; clicks read the live
     * values.
     */
    static void match(ServerPlayer p){
        Menu m = new Menu("Match Setup / Control", p);
        m.text(4, Items.CLOCK, M().match.info());
        // teamPick1 is incremented before the lookup, so each click asks for the next
        // approved-club index. The counter lives on the match, so it persists across reopenings.
        // The null argument is passed for the side not being picked.
        m.button(10, Items.LIME_BANNER, "Team 1: "+M().match.a+" (approved clubs)", pl -> { String c=M().clubs.approvedAt(++M().match.teamPick1); if(c!=null)M().match.setTeams(c,null); else pl.sendSystemMessage(Component.literal("No approved clubs."),false); match(pl); });
        m.button(11, Items.RED_BANNER, "Team 2: "+M().match.b+" (approved clubs)", pl -> { String c=M().clubs.approvedAt(++M().match.teamPick2); if(c!=null)M().match.setTeams(null,c); else pl.sendSystemMessage(Component.literal("No approved clubs."),false); match(pl); });
        // a and b are read when clicked, so matches are created with the most recently picked
        // teams.
        m.button(12, Items.DIAMOND_SWORD, "Create Friendly selected teams", pl -> M().match.create(pl,M().match.a,M().match.b,Match.Type.FRIENDLY));
        m.button(13, Items.GOLD_INGOT, "Create League selected teams", pl -> M().match.create(pl,M().match.a,M().match.b,Match.Type.LEAGUE));
        m.button(14, Items.EMERALD, "Create Cup selected teams", pl -> M().match.create(pl,M().match.a,M().match.b,Match.Type.CUP));
        m.button(19, Items.LIME_CONCRETE, "Start / Resume", pl -> M().match.set(((ServerLevel)pl.level()).getServer(), Match.State.RUNNING));
        m.button(20, Items.RED_CONCRETE, "Stop / Pause", pl -> M().match.set(((ServerLevel)pl.level()).getServer(), Match.State.STOPPED));
        m.button(21, Items.CLOCK, "Next Period / Half", pl -> M().match.nextPeriod(((ServerLevel)pl.level()).getServer()));
        m.button(22, Items.BLUE_CONCRETE, "Overtime", pl -> M().match.overtime(((ServerLevel)pl.level()).getServer()));
        m.button(23, Items.PURPLE_CONCRETE, "Penalty Shootout", pl -> M().match.penalties(((ServerLevel)pl.level()).getServer()));
        m.button(24, Items.NETHER_STAR, "End Match", pl -> M().match.end(((ServerLevel)pl.level()).getServer()));
        m.button(28, Items.GOAT_HORN, "Open Referee Panel", pl -> { if(ref(pl)) referee(pl); });
        m.button(29, Items.GOLDEN_HELMET, "Open Coach Panel", pl -> { if(owner(pl)) coach(pl); });
        m.button(30, Items.PLAYER_HEAD, "Open Player Panel", OPToolMenu::player);
        m.back(49);
        m.open();
    }

    /**
     * Each Mark button only calls start with a mode for this player. The labels below are read at
     * build time.
     */
    static void terrain(ServerPlayer p){
        Menu m = new Menu("Terrain / Pitch", p);
        m.text(4, Items.GRASS_BLOCK, "Terrain: " + M().terrains.name(p));
        m.button(10, Items.OAK_SIGN, "Set Terrain Name", pl -> M().startChatInput(pl,"TERRAIN_NAME","Type terrain name."));
        m.button(11, Items.MAP, "Mark WHOLE field/stadium region", pl -> M().terrains.start(pl,Terrains.Mode.OUTER_FIELD));
        m.button(12, Items.GOLDEN_AXE, "Mark PLAYABLE pitch region", pl -> M().terrains.start(pl,Terrains.Mode.PITCH));
        m.button(13, Items.COMPASS, "Mark Center", pl -> M().terrains.start(pl,Terrains.Mode.CENTER));
        m.button(14, Items.LIME_BANNER, "Mark Goal A build region", pl -> M().terrains.start(pl,Terrains.Mode.GOAL_A));
        m.button(15, Items.RED_BANNER, "Mark Goal B build region", pl -> M().terrains.start(pl,Terrains.Mode.GOAL_B));
        m.button(16, Items.LIME_DYE, "Mark Goal-Line A", pl -> M().terrains.start(pl,Terrains.Mode.GOAL_LINE_A));
        m.button(17, Items.RED_DYE, "Mark Goal-Line B", pl -> M().terrains.start(pl,Terrains.Mode.GOAL_LINE_B));
        m.button(19, Items.WHITE_DYE, "Mark Penalty Spot Team 1", pl -> M().terrains.start(pl,Terrains.Mode.PENALTY_A));
        m.button(20, Items.WHITE_DYE, "Mark Penalty Spot Team 2", pl -> M().terrains.start(pl,Terrains.Mode.PENALTY_B));
        m.button(23, Items.BONE_MEAL, "Generate with Gemini Analysis", pl -> M().terrains.generate(pl));
        // Gemini state and last status are read at build time; reopen the panel to refresh them.
        m.text(30, Items.ENDER_EYE, "Gemini: " + (M().settings.hasGemini() ? "SET": "NOT SET") + " | " + M().settings.lastGeminiStatus);
        m.text(31, Items.PAPER, M().terrains.info(p));
        m.text(32, Items.PAPER, "Goal style: open thick grey frame + cobweb net like screenshot.");
        m.text(33, Items.BOOK, "Gemini plan changes turf/lines/frame/net if response suggests it.");
        m.back(49);
        m.open();
    }

    /**
     * Each adjust button changes one field, saves, and reopens the panel so the label shows the
     * new number. Increments have no upper bound.
     */
    static void settings(ServerPlayer p){
        Menu m = new Menu("Default Ball Settings", p);
        m.text(4, Items.REDSTONE, "Distances / Gemini");
        m.button(10, Items.ARROW, "Shot +1 (" + M().settings.shot + ")", pl->{M().settings.shot+=1;M().settings.save();settings(pl);});
        // Decrements stop at 1: shot at 1 stays at max(1,0)=1.
        m.button(11, Items.ARROW, "Shot -1", pl->{M().settings.shot=Math.max(1,M().settings.shot-1);M().settings.save();settings(pl);});
        m.button(12, Items.DIAMOND, "Power +1 (" + M().settings.power + ")", pl->{M().settings.power+=1;M().settings.save();settings(pl);});
        m.button(13, Items.DIAMOND, "Power -1", pl->{M().settings.power=Math.max(1,M().settings.power-1);M().settings.save();settings(pl);});
        m.button(19, Items.FEATHER, "Low Pass +1 (" + M().settings.lowPass + ")", pl->{M().settings.lowPass+=1;M().settings.save();settings(pl);});
        m.button(20, Items.FEATHER, "Low Pass -1", pl->{M().settings.lowPass=Math.max(1,M().settings.lowPass-1);M().settings.save();settings(pl);});
        m.button(21, Items.ELYTRA, "High Pass +1 (" + M().settings.highPass + ")", pl->{M().settings.highPass+=1;M().settings.save();settings(pl);});
        m.button(22, Items.ELYTRA, "High Pass -1", pl->{M().settings.highPass=Math.max(1,M().settings.highPass-1);M().settings.save();settings(pl);});
        m.button(34, Items.WRITABLE_BOOK, "Set Global Gemini API Key", pl -> { if(RealFootballMod.hasPerm(pl,4)) M().startChatInput(pl,"GEMINI_KEY","Type global Gemini API key."); else pl.sendSystemMessage(Component.literal("Only server operator can set Gemini key."),false); });
        m.back(49);
        m.open();
    }

    static void statsEditor(ServerPlayer p){
        Menu m = new Menu("Stats Editor", p);
        m.text(4, Items.EXPERIENCE_BOTTLE, "OP edits nearest player or self");
        // Falls back to the clicker when no one is near. The panel is not reopened.
        m.button(10, Items.EMERALD, "Give +10 points", pl -> { var t=M().clubs.nearest(pl); if(t==null)t=pl; M().stats.addPoints(t,10); });
        m.button(11, Items.EXPERIENCE_BOTTLE, "Give +100 XP", pl -> { var t=M().clubs.nearest(pl); if(t==null)t=pl; M().stats.addXp(t,100); });
        m.back(49);
        m.open();
    }

    static void controlsHelp(ServerPlayer p){
        // Key names are read from settings when the panel is built.
        var s=M().settings; Menu m=new Menu("Controls", p);
        m.text(4, Items.WRITABLE_BOOK, "Current Controls");
        m.text(10, Items.IRON_SWORD, "LPM = Shot | LPM + " + s.keyName(s.powerKey) + " = Power Shot");
        m.text(11, Items.FEATHER, s.keyName(s.lowKey) + " Low Pass | " + s.keyName(s.highKey) + " High Pass");
        m.text(12, Items.BARRIER, "Curve disabled temporarily");
        m.text(13, Items.NETHER_STAR, s.keyName(s.spinKey) + " Spin | " + s.keyName(s.rainbowKey) + " Rainbow Flick");
        m.text(14, Items.SHIELD, s.keyName(s.slideKey) + " Slide | GK E/R/Z/X");
        m.text(15, Items.GOAT_HORN, "F5 = role panel, F6 = stop match only");
        // Permission is checked while building, so without level 4 slot 34 keeps its plain pane
        // and has no action.
        if(RealFootballMod.hasPerm(p,4)) m.button(34, Items.REPEATER, "Operator Change Controls", OPToolMenu::controlSettings);
        m.back(49);
        m.open();
    }

    static void controlSettings(ServerPlayer p){
        // s is taken once at build time, and every lambda below uses that same object.
        var s=M().settings; Menu m=new Menu("Operator Controls", p);
        m.text(4, Items.REPEATER, "Cycle global default keys");
        // After each change, syncControlsAll runs for the server, then the panel reopens to show
        // the new key name.
        m.button(10, Items.DIAMOND, "Power: " + s.keyName(s.powerKey), pl -> { s.cycle("power"); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.button(11, Items.FEATHER, "Low: " + s.keyName(s.lowKey), pl -> { s.cycle("low"); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.button(12, Items.ELYTRA, "High: " + s.keyName(s.highKey), pl -> { s.cycle("high"); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.text(13, Items.BARRIER, "Curve controls disabled temporarily");
        m.text(14, Items.BARRIER, "Curve controls disabled temporarily");
        m.button(15, Items.NETHER_STAR, "Spin: " + s.keyName(s.spinKey), pl -> { s.cycle("spin"); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.button(16, Items.FIREWORK_ROCKET, "Rainbow: " + s.keyName(s.rainbowKey), pl -> { s.cycle("rainbow"); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.button(17, Items.SHIELD, "Slide: " + s.keyName(s.slideKey), pl -> { s.cycle("slide"); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        // Scale and opacity step by 10 per click; the label shows the value as a percent.
        m.button(28, Items.SLIME_BALL, "Mobile size + (" + s.mobileScale + "%)", pl -> { s.mobileScale(10); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.button(29, Items.SLIME_BALL, "Mobile size -", pl -> { s.mobileScale(-10); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.button(30, Items.GLASS, "Mobile opacity + (" + s.mobileOpacity + "%)", pl -> { s.mobileOpacity(10); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.button(31, Items.GLASS, "Mobile opacity -", pl -> { s.mobileOpacity(-10); M().syncControlsAll(((ServerLevel)pl.level()).getServer()); controlSettings(pl); });
        m.back(49);
        m.open();
    }

    /**
     * Offered from the hub only to mobile devices. It has no back button; slot 10 returns to the
     * hub instead.
     */
    static void mobile(ServerPlayer p){
        Menu m=new Menu("Mobile", p);
        m.text(4, Items.SLIME_BALL, "Mobile GUI");
        m.button(10, Items.SNOWBALL, "Open OPTool", OPToolMenu::open);
        m.button(11, Items.PLAYER_HEAD, "Player", OPToolMenu::player);
        m.button(12, Items.GOLDEN_HELMET, "Coach", pl -> { if(owner(pl)) coach(pl); });
        m.button(13, Items.GOAT_HORN, "Referee", pl -> { if(ref(pl)) referee(pl); });
        m.open();
    }

    /**
     * Pairs a 54-slot container with a slot-to-action map. Both are handed to ActionMenu in open,
     * so every button placed before open is clickable. Placing a button on a used slot replaces
     * its earlier action.
     */
    static class Menu {
        String title; ServerPlayer p; SimpleContainer inv=new SimpleContainer(54); Map<Integer,Consumer<ServerPlayer>> actions=new HashMap<>();
        Menu(String t, ServerPlayer pl){
            title=t; p=pl;
            // Fill the 9x6 grid: dark border, grey interior, blue accents on top and bottom rows
            for(int i=0;i<54;i++){
                // Row and column come from the slot index: slot 49 is row 5, column 4, a
                // light-blue pane that back(49) later covers.
                int row=i/9,col=i%9;
                Item item=(row==0||row==5||col==0||col==8)?Items.BLACK_STAINED_GLASS_PANE:Items.GRAY_STAINED_GLASS_PANE;
                if(row==0&&col>1&&col<7) item=Items.BLUE_STAINED_GLASS_PANE;
                if(row==5&&col>1&&col<7) item=Items.LIGHT_BLUE_STAINED_GLASS_PANE;
                // Filler panes get a one-space name so they show a blank label instead of the
                // item's own name.
                inv.setItem(i,stack(item," "));
            }
            inv.setItem(4,stack(Items.NETHER_STAR,t));
        }
        /**
         * Text entries are aqua (§b) and bind no action. Buttons are green (§a), so colour marks
         * what is clickable.
         */
        void text(int s, Item item, String txt){ inv.setItem(s,stack(item,"§b"+txt)); }
        void button(int s, Item item, String txt, Consumer<ServerPlayer> act){ inv.setItem(s,stack(item,"§a"+txt)); actions.put(s,act); }
        void back(int s){ button(s,Items.ARROW,"Back",OPToolMenu::open); }
        /**
         * The provider lambda builds an ActionMenu over this Menu's own container and action map.
         * The player's inventory is supplied as inv2, and the title gets the §1 dark-blue code.
         */
        void open(){
            p.openMenu(new SimpleMenuProvider((id,inv2,pl)->new ActionMenu(id,inv2,inv,actions),
                    Component.literal("§1"+title)));
        }
        /**
         * The CUSTOM_NAME data component sets the displayed name of the stack.
         */
        ItemStack stack(Item item,String name){ ItemStack st=new ItemStack(item); st.set(DataComponents.CUSTOM_NAME,Component.literal(name)); return st; }
    }
    public static class ActionMenu extends ChestMenu {
        Map<Integer,Consumer<ServerPlayer>> actions;
        /**
         * Six rows match GENERIC_9x6 and the 54-slot container built by Menu.
         */
        ActionMenu(int id, Inventory inv, Container c, Map<Integer,Consumer<ServerPlayer>> a){ super(MenuType.GENERIC_9x6,id,inv,c,6); actions=a; }
        // Clicks on the menu's own slots run the bound action instead of moving items
        @Override public void clicked(int slot, int button, ClickType type, Player player){
            // Any container slot from 0 to 53 returns early even when unbound, so panes and labels
            // cannot be taken. The action runs only for a ServerPlayer. Player-inventory slots and
            // negative indices go to the normal ChestMenu handling.
            if(slot>=0 && slot<54){ if(player instanceof ServerPlayer sp && actions.containsKey(slot)) actions.get(slot).accept(sp); return; }
            super.clicked(slot,button,type,player);
        }
    }
}
