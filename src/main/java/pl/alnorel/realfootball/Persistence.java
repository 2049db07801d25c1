/*
 * Saves and restores the mod's devices, clubs and player stats as three properties files under
 * config/realfootball/data in the server directory. load must run first: it calls init to set dir,
 * then reads devices, clubs and stats into the mod's existing maps, adding to what they already
 * hold. save writes the three files back through store and does nothing while dir is null. Each
 * collection is flattened into indexed keys plus a count key, and each loader fills absent fields
 * with defaults and skips entries it cannot parse.
 */
package pl.alnorel.realfootball;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class Persistence {
 /**
  * Stays null until init succeeds in resolving the path; save checks it so that a save before load
  * writes nothing.
  */
 Path dir;
 /**
  * Any failure is swallowed; if only the directory creation fails, dir is still set and store
  * creates the parent directories again on write.
  */
 void init(MinecraftServer s){try{dir=s.getServerDirectory().resolve("config/realfootball/data");Files.createDirectories(dir);}catch(Exception ignored){}}
 /**
  * init has to come first because every loader resolves its file against dir.
  */
 void load(RealFootballMod m,MinecraftServer s){init(s);loadDevices(m);loadClubs(m);loadStats(m);}
 void save(RealFootballMod m){if(dir==null)return;saveDevices(m);saveClubs(m);saveStats(m);}
 /**
  * A missing or unreadable file yields an empty Properties, so the loaders see a count of "0" and
  * add nothing.
  */
 Properties props(Path f){Properties p=new Properties();if(Files.exists(f))try(InputStream in=Files.newInputStream(f)){p.load(in);}catch(Exception ignored){}return p;}
 /**
  * Rewrites the whole file on each call, through a .tmp file beside it that is then moved into
  * place, so a failed write leaves the old file whole. Errors are swallowed without any message.
  */
 void store(Properties p,Path f,String head){try{Files.createDirectories(f.getParent());Path tmp=f.resolveSibling(f.getFileName()+".tmp");try(OutputStream out=Files.newOutputStream(tmp)){p.store(out,head);}Files.move(tmp,f,StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);}catch(Exception ignored){}}
 // Entries are stored flat as "<prefix>.<index>.<field>" with a count key alongside.
 void saveDevices(RealFootballMod m){Properties p=new Properties();int i=0;for(var e:m.devices.devices.entrySet()){p.setProperty("device."+i+".uuid",e.getKey().toString());p.setProperty("device."+i+".os",e.getValue().os());p.setProperty("device."+i+".type",e.getValue().type());i++;}p.setProperty("count",String.valueOf(i));store(p,dir.resolve("devices.properties"),"Real-Football manual devices");}
 /**
  * The count is parsed outside the per-entry try, while each entry has its own, so a bad UUID
  * drops only that device. An absent os or type reads as "not selected" or "unknown".
  */
 void loadDevices(RealFootballMod m){Properties p=props(dir.resolve("devices.properties"));int count=Integer.parseInt(p.getProperty("count","0"));for(int i=0;i<count;i++)try{m.devices.devices.put(UUID.fromString(p.getProperty("device."+i+".uuid")),new Devices.Info(p.getProperty("device."+i+".os","not selected"),p.getProperty("device."+i+".type","unknown")));}catch(Exception ignored){}}
 /**
  * The global budget settings and the refs list are written first, then each club. A club at index
  * 0 with two players gets club.0.player.0, club.0.contract.0, club.0.player.1, club.0.contract.1
  * and club.0.players=2. A player without a contract entry is saved with contract 0. A null gk
  * becomes the string "null" through String.valueOf.
  */
 void saveClubs(RealFootballMod m){Properties p=new Properties();int ci=0;p.setProperty("budgets",String.valueOf(m.clubs.budgets));p.setProperty("defaultBudget",String.valueOf(m.clubs.defaultBudget));p.setProperty("seasonLengthMatches",String.valueOf(m.clubs.seasonLengthMatches));int ri=0;for(UUID r:m.clubs.refs)p.setProperty("ref."+ri++,r.toString());p.setProperty("refs",String.valueOf(ri));for(var e:m.clubs.clubs.entrySet()){Clubs.Club c=e.getValue();String base="club."+ci+".";p.setProperty(base+"key",e.getKey());p.setProperty(base+"name",c.name);p.setProperty(base+"color",c.color);p.setProperty(base+"budget",String.valueOf(c.budget));p.setProperty(base+"owner",String.valueOf(c.owner));p.setProperty(base+"gk",String.valueOf(c.gk));p.setProperty(base+"approved",String.valueOf(c.approved));int pi=0;for(UUID u:c.players){p.setProperty(base+"player."+pi,u.toString());p.setProperty(base+"contract."+pi,String.valueOf(c.contracts.getOrDefault(u,0)));pi++;}p.setProperty(base+"players",String.valueOf(pi));ci++;}p.setProperty("clubs",String.valueOf(ci));store(p,dir.resolve("clubs.properties"),"Real-Football clubs and budgets");}
 /**
  * The global settings default to their current in-memory values, so a key absent from the file
  * leaves them unchanged. For each club, players and contracts are cleared before filling so they
  * match the file. A single bad player UUID throws out of that club's try, which skips the whole
  * club. An absent key falls back to m.clubs.key applied to the name.
  */
 void loadClubs(RealFootballMod m){Properties p=props(dir.resolve("clubs.properties"));m.clubs.budgets=Boolean.parseBoolean(p.getProperty("budgets",String.valueOf(m.clubs.budgets)));m.clubs.defaultBudget=Long.parseLong(p.getProperty("defaultBudget",String.valueOf(m.clubs.defaultBudget)));m.clubs.seasonLengthMatches=Integer.parseInt(p.getProperty("seasonLengthMatches",String.valueOf(m.clubs.seasonLengthMatches)));int refs=Integer.parseInt(p.getProperty("refs","0"));for(int i=0;i<refs;i++)try{m.clubs.refs.add(UUID.fromString(p.getProperty("ref."+i)));}catch(Exception ignored){}int count=Integer.parseInt(p.getProperty("clubs","0"));for(int i=0;i<count;i++)try{String base="club."+i+".";UUID owner=UUID.fromString(p.getProperty(base+"owner"));Clubs.Club c=new Clubs.Club(p.getProperty(base+"name","Club"),p.getProperty(base+"color","white"),owner);c.budget=Long.parseLong(p.getProperty(base+"budget","100000"));c.gk=parseUuid(p.getProperty(base+"gk"));c.approved=Boolean.parseBoolean(p.getProperty(base+"approved","false"));c.players.clear();c.contracts.clear();int players=Integer.parseInt(p.getProperty(base+"players","0"));for(int pi=0;pi<players;pi++){UUID u=UUID.fromString(p.getProperty(base+"player."+pi));c.players.add(u);c.contracts.put(u,Integer.parseInt(p.getProperty(base+"contract."+pi,"0")));}m.clubs.clubs.put(p.getProperty(base+"key",m.clubs.key(c.name)),c);}catch(Exception ignored){}}
 // A missing goalkeeper is saved as the literal "null".
 UUID parseUuid(String s){try{return s==null||s.equals("null")?null:UUID.fromString(s);}catch(Exception e){return null;}}
 /**
  * Every Attr value is written, with 0 for an attribute absent from the map, so the file always
  * holds all six attribute keys per player.
  */
 void saveStats(RealFootballMod m){Properties p=new Properties();int i=0;for(var e:m.stats.players.entrySet()){Stats.PlayerStats s=e.getValue();String base="stat."+i+".";p.setProperty(base+"uuid",e.getKey().toString());p.setProperty(base+"pts",String.valueOf(s.pts));p.setProperty(base+"lvl",String.valueOf(s.lvl));p.setProperty(base+"xp",String.valueOf(s.xp));p.setProperty(base+"goals",String.valueOf(s.goals));p.setProperty(base+"assists",String.valueOf(s.assists));p.setProperty(base+"saves",String.valueOf(s.saves));p.setProperty(base+"def",String.valueOf(s.defActions));p.setProperty(base+"passes",String.valueOf(s.passes));p.setProperty(base+"dribbles",String.valueOf(s.dribbles));for(Stats.Attr a:Stats.Attr.values())p.setProperty(base+"attr."+a.name(),String.valueOf(s.attributes.getOrDefault(a,0)));i++;}p.setProperty("count",String.valueOf(i));store(p,dir.resolve("stats.properties"),"Real-Football player stats");}
 /**
  * The uuid is parsed last, so a bad one discards the entry after its fields were read. Absent
  * fields take the same starting values as PlayerStats, such as 100 points and level 1. put
  * replaces any stats already held for that UUID.
  */
 void loadStats(RealFootballMod m){Properties p=props(dir.resolve("stats.properties"));int count=Integer.parseInt(p.getProperty("count","0"));for(int i=0;i<count;i++)try{String base="stat."+i+".";Stats.PlayerStats s=new Stats.PlayerStats();s.pts=Integer.parseInt(p.getProperty(base+"pts","100"));s.lvl=Integer.parseInt(p.getProperty(base+"lvl","1"));s.xp=Integer.parseInt(p.getProperty(base+"xp","0"));s.goals=Integer.parseInt(p.getProperty(base+"goals","0"));s.assists=Integer.parseInt(p.getProperty(base+"assists","0"));s.saves=Integer.parseInt(p.getProperty(base+"saves","0"));s.defActions=Integer.parseInt(p.getProperty(base+"def","0"));s.passes=Integer.parseInt(p.getProperty(base+"passes","0"));s.dribbles=Integer.parseInt(p.getProperty(base+"dribbles","0"));for(Stats.Attr a:Stats.Attr.values())s.attributes.put(a,Integer.parseInt(p.getProperty(base+"attr."+a.name(),"0")));m.stats.players.put(UUID.fromString(p.getProperty(base+"uuid")),s);}catch(Exception ignored){}}
}
