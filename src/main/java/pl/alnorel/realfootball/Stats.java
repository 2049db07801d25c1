/*
 * Tracks each player's level, XP, upgrade points, match counters and six attribute scores, keyed
 * by UUID and created on first lookup. Match events add counters and XP, XP turns into levels and
 * points, and points buy attribute increases that raise a multiplier.
 */
package pl.alnorel.realfootball;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Stats {

 enum Attr{PACE,SHOOT,PASS,DRIBBLING,DEFEND,GK}

 // Each attribute point adds 1% to the multiplier, capped at 300 points.
 static class PlayerStats{int pts=100,lvl=1,xp=0,goals=0,assists=0,saves=0,defActions=0,passes=0,dribbles=0;EnumMap<Attr,Integer> attributes=new EnumMap<>(Attr.class);PlayerStats(){for(Attr a:Attr.values())attributes.put(a,0);}double multiplier(Attr a){return 1.0+Math.min(300,attributes.getOrDefault(a,0))*.01;}}
 /**
  * Filled lazily by get and by Persistence.loadStats.
  */
 Map<UUID,PlayerStats> players=new HashMap<>();

 public void init(MinecraftServer s){}

 /**
  * Any lookup, even from show or mult, adds an entry that is then saved.
  */
 PlayerStats get(ServerPlayer p){return players.computeIfAbsent(p.getUUID(),id->new PlayerStats());}
 /**
  * 50 points in an attribute give 1.50.
  */
 double mult(ServerPlayer p,Attr a){return get(p).multiplier(a);}

 void show(ServerPlayer p){PlayerStats s=get(p);p.sendSystemMessage(Component.literal("Stats: L"+s.lvl+" XP "+s.xp+" Points "+s.pts+" | G "+s.goals+" A "+s.assists+" Saves "+s.saves),false);p.sendSystemMessage(Component.literal("Pace "+f(s.multiplier(Attr.PACE))+" Shoot "+f(s.multiplier(Attr.SHOOT))+" Pass "+f(s.multiplier(Attr.PASS))+" Dribble "+f(s.multiplier(Attr.DRIBBLING))+" Def "+f(s.multiplier(Attr.DEFEND))+" GK "+f(s.multiplier(Attr.GK))),false);}

 /**
  * The gain is capped by the request, the free points and the room left below 300: with 20 points
  * and 290 in the attribute, asking for 50 adds 10. Unknown names throw and are ignored; a zero or
  * negative amount changes nothing.
  */
 void upgrade(ServerPlayer p,String attr,int amount){try{Attr a=Attr.valueOf(attr.toUpperCase(Locale.ROOT));PlayerStats s=get(p);int add=Math.min(amount,Math.min(s.pts,300-s.attributes.get(a)));if(add>0){s.pts-=add;s.attributes.put(a,s.attributes.get(a)+add);}}catch(Exception ignored){}}

 /**
  * Negative amounts can subtract, but points never go below 0.
  */
 void addPoints(ServerPlayer p,int amount){get(p).pts=Math.max(0,get(p).pts+amount);}

 // Every 100 XP gives a level and 5 upgrade points.
 void addXp(ServerPlayer p,int amount){PlayerStats s=get(p);s.xp+=amount;while(s.xp>=100){s.xp-=100;s.lvl++;s.pts+=5;}}

 /**
  * Unknown types change nothing. A GOAL at 50 XP reaches 110, so addXp gives a level, 5 points and
  * leaves 10 XP.
  */
 void event(ServerPlayer p,String type){PlayerStats s=get(p);switch(type){case"GOAL":s.goals++;addXp(p,60);break;case"ASSIST":s.assists++;addXp(p,40);break;case"SAVE":s.saves++;addXp(p,45);break;case"DEF":s.defActions++;addXp(p,15);break;case"PASS":s.passes++;addXp(p,5);break;case"DRIBBLE":s.dribbles++;addXp(p,8);break;}}

 /**
  * Locale.US keeps the decimal point a dot whatever the server's locale.
  */
 String f(double v){return String.format(Locale.US,"%.2f",v);}
}
