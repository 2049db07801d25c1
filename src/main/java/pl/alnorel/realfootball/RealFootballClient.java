/*
 * Client side of a football mini-game: it registers the ball renderer and a set of configurable
 * key bindings, turns key presses, mouse clicks and on-screen taps into action strings sent to the
 * server on one packet channel, and draws the match HUD. Server messages on the same channel carry
 * a prefix (CONFIG, MATCHUI, GOALFX, FINALFX, FINALHIDE) and update fields that the tick handler
 * and HUD renderer then read. The incoming packet handler hands its work to the client thread, so
 * those fields are only written on the thread that ticks and renders. About two seconds after
 * joining, a device-selection screen appears; picking a phone or tablet turns on the tap-button
 * overlay, whose layout is written twice, once in drawMobileButtons and once in mobileClick, and
 * the two must stay in step.
 */
package pl.alnorel.realfootball;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class RealFootballClient implements ClientModInitializer {
    /**
     * Filled in by onInitializeClient; every static method that touches these assumes that has
     * already run.
     */
    static class_304 power,slide,low,high,left,right,spin,rainbow;
    static class_304 mobileKey;

    static class_304 gkHL,gkHR,gkLL,gkLR;
    static class_304 ref1,ref2,ref3,ref4,ref5,ref6;

    /**
     * Key codes remembered apart from the bindings, so updateRoleBindings can restore a role key
     * after having unbound it; the defaults match the ones passed to create.
     */
    static int gkHLCode=69;
    static int gkHRCode=82;
    static int gkLLCode=90;
    static int gkLRCode=88;
    static int ref5Code=294;
    static int ref6Code=295;

    /**
     * The attack and use states from the previous tick, so a held button fires its action once, on
     * the tick it goes down.
     */
    boolean atk,use;
    /**
     * Set once the device screen has been shown for this connection; cleared when the player or
     * network handler is gone, so the screen shows again after rejoining.
     */
    boolean asked;
    boolean mobile;
    boolean mouseDown;
    boolean matchActionOverlay;
    int ticks;

    /**
     * Percentages read by btn and hit: scale resizes the tap buttons, opacity sets their
     * background alpha and is clamped to 30..100.
     */
    static int mobileScale=100;
    static int mobileOpacity=80;

    String scoreText="";
    String scorerText="";
    String goalFx="";
    String finalFx="";
    String matchRole="none";

    /**
     * Countdowns in client ticks, decremented once per tick while connected; an effect is drawn
     * only while its counter is above zero.
     */
    int goalFxTicks=0;
    int finalFxTicks=0;
    int hideFxTicks=0;

    /**
     * Static copy of matchRole, so the static updateRoleBindings can read the role without an
     * instance.
     */
    static String currentRole="none";

    @Override public void onInitializeClient(){
        EntityRendererRegistry.register(RealFootballMod.FOOTBALL, FootballRenderer::new);

        power=create("power_shot_modifier",70);
        slide=create("slide",71);
        low=create("low_pass",267);
        high=create("high_pass",266);
        left=create("curve_left",268);
        right=create("curve_right",269);
        spin=create("spin",78);
        rainbow=create("rainbow",77);
        mobileKey=create("mobile_gui",75);

        gkHL=create("gk_high_left",69);
        gkHR=create("gk_high_right",82);
        gkLL=create("gk_low_left",90);
        gkLR=create("gk_low_right",88);

        ref1=create("ref_f1_penalties",290);
        ref2=create("ref_f2_overtime",291);
        ref3=create("ref_f3_end_period",292);
        ref4=create("ref_f4_resume",293);
        ref5=create("ref_f5_stop",294);
        ref6=create("ref_f6_start",295);

        // The server sends one length-limited string; the text before the first '|' selects which
        // HUD state it updates.
        ClientPlayNetworking.registerGlobalReceiver(RealFootballMod.KEY_PACKET,(client,handler,buf,response)->{
            String msg=buf.method_10800(4096);
            // Deferred to the client thread so the tick and render callbacks never see a
            // half-applied update.
            client.execute(()->{
                if(msg.startsWith("CONFIG|")) apply(msg.substring(7));
                else if(msg.startsWith("MATCHUI|")){
                    // The split limit of 5 keeps any further '|' inside the scorer text, e.g.
                    // "MATCHUI|1|gk|A 2 - 1 B|x|y" gives overlay on, role "gk", score "A 2 - 1 B",
                    // scorers "x|y".
                    String[] parts=msg.split("\\|",5);
                    matchActionOverlay=parts.length>1&&parts[1].equals("1");
                    matchRole=parts.length>2?parts[2]:"none";
                    currentRole=matchRole;
                    scoreText=parts.length>3?parts[3]:"";
                    scorerText=parts.length>4?parts[4]:"";
                    // Must run after currentRole is assigned, since it reads the role from there.
                    updateRoleBindings();
                }else if(msg.startsWith("GOALFX|")){
                    goalFx=msg.substring(7);
                    goalFxTicks=100;
                }else if(msg.startsWith("FINALFX|")){
                    finalFx=msg.substring(8);
                    // 1200 ticks is one minute at 20 ticks per second, which is the auto-hide time
                    // the panel itself shows.
                    finalFxTicks=1200;
                    hideFxTicks=0;
                }else if(msg.startsWith("FINALHIDE|")){
                    // Ends the final panel at once and starts a short fade-out message in its
                    // place.
                    hideFxTicks=30;
                    finalFxTicks=0;
                }
            });
        });

        HudRenderCallback.EVENT.register((ctx,d)->{
            // The HUD is skipped while any screen is open, including the device screen.
            if(class_310.method_1551().field_1755==null) draw(ctx);
        });

        ClientTickEvents.END_CLIENT_TICK.register(client->{
            // With no player or no connection, the connection state resets, so the next join
            // starts counting again from zero.
            if(client.field_1724==null||client.method_1562()==null){
                ticks=0;
                asked=false;
                mobile=false;
                return;
            }

            ticks++;
            if(goalFxTicks>0) goalFxTicks--;
            if(finalFxTicks>0) finalFxTicks--;
            if(hideFxTicks>0) hideFxTicks--;
            // ticks first passes 40 on the 41st connected tick; the return skips all input
            // handling on that tick.
            if(!asked&&ticks>40){
                asked=true;
                client.method_1507(new Dev());
                return;
            }
            // Taps are read only with no screen open, so clicks inside menus never reach the
            // overlay.
            if(mobile&&client.field_1755==null) checkHudButton(client);
            while(mobileKey.method_1436()) action("OPEN_MOBILE");
            while(ref5.method_1436()) action("ROLE_PANEL");
            while(ref6.method_1436()) action("REF_F6");

            // The match flags hold only while the server has the overlay on; with the role "none"
            // neither is true.
            boolean field=matchActionOverlay&&matchRole.equals("field");
            boolean gk=matchActionOverlay&&matchRole.equals("gk");

            boolean u=client.field_1690.field_1904.method_1434();
            // In both roles the use button sends DRIBBLE, and it fires only on the tick it changes
            // from released to pressed.
            if(u&&!use&&(field||gk)) action("DRIBBLE");
            use=u;

            boolean a=client.field_1690.field_1886.method_1434();
            // The power modifier is read at the moment the attack button goes down; holding it
            // later changes nothing.
            if(a&&!atk&&field) action(power.method_1434()?"POWER_SHOT":"SHOOT");
            atk=a;

            // Outside the field role these presses are still drained, so presses queued earlier
            // are not replayed once the player becomes a field player.
            if(field){
                while(low.method_1436()) action("PASS_LOW");
                while(high.method_1436()) action("PASS_HIGH");
                while(slide.method_1436()) action("SLIDE");
                while(spin.method_1436()) action("SPIN");
                while(rainbow.method_1436()) action("RAINBOW");
            }else{
                // discard presses made outside the field role
                while(low.method_1436()){}
                while(high.method_1436()){}
                while(slide.method_1436()){}
                while(spin.method_1436()){}
                while(rainbow.method_1436()){}
            }

            if(gk){
                while(gkHL.method_1436()) action("GK_HIGH_LEFT");
                while(gkHR.method_1436()) action("GK_HIGH_RIGHT");
                while(gkLL.method_1436()) action("GK_LOW_LEFT");
                while(gkLR.method_1436()) action("GK_LOW_RIGHT");
            }else{
                // discard presses made outside the goalkeeper role
                while(gkHL.method_1436()){}
                while(gkHR.method_1436()){}
                while(gkLL.method_1436()){}
                while(gkLR.method_1436()){}
            }
        });
    }

    /**
     * Every binding shares the realfootball translation prefix and category and is registered with
     * the Fabric helper, which returns the binding that is stored.
     */
    static class_304 create(String name,int key){
        return KeyBindingHelper.registerKeyBinding(new class_304(
                "key.realfootball."+name,
                class_3675.class_307.field_1668,
                key,
                "category.realfootball"
        ));
    }

    /**
     * Positional CSV: 0 power, 1 low, 2 high, 3 left, 4 right, 5 spin, 6 rainbow, 7 slide, 8
     * mobile, 9-12 goalkeeper, 13-14 referee, 15 scale, 16 opacity. Missing trailing fields keep
     * their values, and a non-numeric field throws, which stops every assignment after it.
     */
    static void apply(String csv){
        try{
            String[] p=csv.split(",");
            set(power,p,0);
            set(low,p,1);
            set(high,p,2);
            set(left,p,3);
            set(right,p,4);
            set(spin,p,5);
            set(rainbow,p,6);
            set(slide,p,7);
            set(mobileKey,p,8);

            set(gkHL,p,9); set(gkHR,p,10); set(gkLL,p,11); set(gkLR,p,12);
            set(ref5,p,13); set(ref6,p,14);

            // Indices 9-14 are also stored as codes, so updateRoleBindings can rebind them after a
            // role change.
            if(p.length>9) gkHLCode=Integer.parseInt(p[9]);
            if(p.length>10) gkHRCode=Integer.parseInt(p[10]);
            if(p.length>11) gkLLCode=Integer.parseInt(p[11]);
            if(p.length>12) gkLRCode=Integer.parseInt(p[12]);
            if(p.length>13) ref5Code=Integer.parseInt(p[13]);
            if(p.length>14) ref6Code=Integer.parseInt(p[14]);

            if(p.length>15) mobileScale=Integer.parseInt(p[15]);
            if(p.length>16) mobileOpacity=Integer.parseInt(p[16]);

            // Called after the bindings change, as updateRoleBindings also does.
            class_304.method_1426();
        }catch(Exception ignored){}
    }

    static void set(class_304 binding,String[] p,int i){
        // An index beyond the array is skipped; a non-numeric value throws, and apply catches it.
        if(i<p.length) binding.method_1422(class_3675.method_15985(Integer.parseInt(p[i]),0));
    }

    /**
     * Goalkeeper keys are bound only in the "gk" role, and the referee panel and F6 keys in any
     * role but "none"; in every other case they are unbound, so the same physical keys are free
     * for other use.
     */
    static void updateRoleBindings(){
        try{
            boolean gk=matchRoleStatic().equals("gk");
            boolean match=!matchRoleStatic().equals("none");

            bind(gkHL, gk?gkHLCode:-1);
            bind(gkHR, gk?gkHRCode:-1);
            bind(gkLL, gk?gkLLCode:-1);
            bind(gkLR, gk?gkLRCode:-1);
            bind(ref5, match?ref5Code:-1);
            bind(ref6, match?ref6Code:-1);
            class_304.method_1426();
        }catch(Exception ignored){}
    }

    static String matchRoleStatic(){
        return currentRole;
    }

    /**
     * A negative code picks class_3675.field_16237 in place of a key built from a code.
     */
    static void bind(class_304 b,int code){
        b.method_1422(code<0?class_3675.field_16237:class_3675.method_15985(code,0));
    }

    /**
     * Each action goes out as one string packet on the same channel the server uses for its
     * messages.
     */
    static void action(String a){
        class_2540 b=PacketByteBufs.create();
        b.method_10814(a);
        ClientPlayNetworking.send(RealFootballMod.KEY_PACKET,b);
    }

    /**
     * Android, iOS or a type containing "phone" or "tablet" counts as mobile; the device string is
     * sent before the screen closes, and mobile devices then also ask for the mobile panel.
     */
    void dev(String os,String type){
        mobile=os.equals("Android")||os.equals("iOS")||type.contains("phone")||type.contains("tablet");
        action("DEVICE|"+os+"|"+type);
        class_310.method_1551().method_1507(null);
        if(mobile) action("OPEN_MOBILE");
    }

    void draw(class_332 ctx){
        class_310 mc=class_310.method_1551();
        int w=mc.method_22683().method_4486();
        int h=mc.method_22683().method_4502();

        drawScoreboard(ctx,mc,w);
        drawFx(ctx,mc,w,h);

        if(mobile) drawMobileButtons(ctx);
    }

    void drawMobileButtons(class_332 ctx){
        class_310 mc=class_310.method_1551();
        int w=mc.method_22683().method_4486();
        int h=mc.method_22683().method_4502();

        // These three top-row rectangles are repeated exactly in mobileClick; changing one without
        // the other misaligns taps.
        btn(ctx,4,4,54,24,"GUI",0xFF222222);
        btn(ctx,62,4,70,24,"F5 PANEL",0xFF333333);
        btn(ctx,136,4,62,24,"F6 STOP",0xFF663333);

        if(!matchActionOverlay){
            btn(ctx,202,4,120,24,"NO ACTIVE MATCH",0xFF555555);
            return;
        }

        int x,y,bx,by,bw,bh;
        // Buttons sit relative to the bottom corners; for a GUI height of 240 the right column
        // starts at y=92 and the left block at by=108.
        bw=78; bh=28; x=4; y=h-148; bx=w-82; by=h-132;

        if(matchRole.equals("field")){
            btn(ctx,bx,y,bw,bh,"SHOOT",0xFF1D4ED8);
            btn(ctx,bx,y+32,bw,bh,"POWER",0xFF7C2D12);
            btn(ctx,bx,y+64,bw,bh,"LOW",0xFF15803D);
            btn(ctx,bx,y+96,bw,bh,"HIGH",0xFF166534);

            btn(ctx,x,by,62,bh,"SPIN",0xFF581C87);
            btn(ctx,x+66,by,bw,bh,"RAINBOW",0xFF7E22CE);
            btn(ctx,x,by+32,62,bh,"SLIDE",0xFF991B1B);
            btn(ctx,x+66,by+32,bw,bh,"DRIBBLE",0xFF0F766E);
        }else if(matchRole.equals("gk")){
            // Goalkeeper buttons are narrower so that two fit side by side 72 pixels apart.
            bw=68;
            btn(ctx,x,by,78,bh,"CATCH",0xFF0F766E);
            btn(ctx,x,by+40,bw,bh,"GK HL",0xFF374151);
            btn(ctx,x+72,by+40,bw,bh,"GK HR",0xFF374151);
            btn(ctx,x,by+72,bw,bh,"GK LL",0xFF374151);
            btn(ctx,x+72,by+72,bw,bh,"GK LR",0xFF374151);
        }else{
            btn(ctx,202,32,150,24,"ROLE PANEL ONLY",0xFF555555);
        }
    }

    void drawScoreboard(class_332 ctx,class_310 mc,int w){
        // Hidden when the text is empty or when the server puts " NONE" in it.
        if(scoreText==null||scoreText.isBlank()||scoreText.contains(" NONE")) return;

        int boxW=520;
        // Centred box; with a scaled width of 854 its left edge is at 427-260=167.
        int x=w/2-boxW/2;
        int y=8;
        int h=54;

        ctx.method_25294(x,y,x+boxW,y+h,0xDD050816);
        ctx.method_49601(x,y,boxW,h,0xFFFFD700);
        ctx.method_25294(x+3,y+3,x+boxW-3,y+16,0xCC14532D);
        ctx.method_25294(x+3,y+17,x+boxW-3,y+h-3,0xAA0F172A);

        ctx.method_25300(mc.field_1772,"REAL-FOOTBALL MATCH",w/2,y+6,0xFFFACC15);
        ctx.method_25300(mc.field_1772,scoreText,w/2,y+25,0xFFFFFFFF);

        if(scorerText!=null&&!scorerText.isBlank()&&!scorerText.equals("none")){
            // Scorer text longer than 70 characters is cut to 70 and given "..." so it stays
            // inside the 520-wide box.
            String t=scorerText.length()>70?scorerText.substring(0,70)+"...":scorerText;
            ctx.method_25300(mc.field_1772,t,w/2,y+40,0xFFFDE68A);
        }
    }

    void drawFx(class_332 ctx,class_310 mc,int w,int h){
        if(goalFxTicks>0){
            // The title colour flips every 4 ticks: counters 100-97 give pulse 1 (white), 96-93
            // give 0 (gold).
            int pulse=(goalFxTicks/4)%2;
            int color=pulse==0?0xFFFFD700:0xFFFFFFFF;
            int bw=430,bh=112,x=w/2-bw/2,y=h/2-bh/2;

            ctx.method_25294(x-6,y-6,x+bw+6,y+bh+6,0x66000000);
            ctx.method_25294(x,y,x+bw,y+bh,0xEE020617);
            ctx.method_49601(x,y,bw,bh,0xFFFFD700);
            ctx.method_25294(x+4,y+4,x+bw-4,y+28,0xCCB45309);

            ctx.method_25300(mc.field_1772,"⚽  G O A L  ⚽",w/2,y+10,color);
            String text=goalFx.length()>80?goalFx.substring(0,80)+"...":goalFx;
            ctx.method_25300(mc.field_1772,text,w/2,y+47,0xFFFFFFFF);
            ctx.method_25300(mc.field_1772,"Referee can approve/cancel system goals",w/2,y+76,0xFF93C5FD);
        }

        if(finalFxTicks>0){
            int bw=520,bh=190,x=w/2-bw/2,y=h/2-bh/2;

            ctx.method_25294(x-8,y-8,x+bw+8,y+bh+8,0x88000000);
            ctx.method_25294(x,y,x+bw,y+bh,0xF0020617);
            ctx.method_49601(x,y,bw,bh,0xFF22C55E);
            ctx.method_25294(x+4,y+4,x+bw-4,y+32,0xCC166534);

            ctx.method_25300(mc.field_1772,"🏆 FINAL RESULT 🏆",w/2,y+12,0xFFFFFFFF);
            String text=finalFx.length()>86?finalFx.substring(0,86)+"...":finalFx;
            ctx.method_25300(mc.field_1772,text,w/2,y+55,0xFFFFFFFF);

            if(scorerText!=null&&!scorerText.isBlank()){
                String t=scorerText.length()>78?scorerText.substring(0,78)+"...":scorerText;
                ctx.method_25300(mc.field_1772,"Scorers/Assists: "+t,w/2,y+88,0xFFFDE68A);
            }

            ctx.method_25300(mc.field_1772,"Saved in config/realfootball/scoreboards",w/2,y+125,0xFF86EFAC);
            ctx.method_25300(mc.field_1772,"Auto-hide after 1 minute",w/2,y+148,0xFF94A3B8);
        }

        if(hideFxTicks>0){
            // The fade alpha falls with the counter: 30 gives 240, 10 gives 80, 1 gives 8.
            int alpha=Math.min(255,hideFxTicks*8);
            int col=(alpha<<24)|0xFFFFFF;
            ctx.method_25300(mc.field_1772,"Scoreboard closed",w/2,h/2,col);
        }
    }

    void btn(class_332 ctx,int x,int y,int w,int h,String t,int color){
        // Sizes scale with mobileScale but never fall below 20 by 16: at 150 a 54-wide button
        // becomes 81, and at 20 it would be 10, so it is raised to 20.
        int sw=Math.max(20,w*mobileScale/100);
        int sh=Math.max(16,h*mobileScale/100);
        // With opacity 80 the alpha is 80*255/100=204; a setting of 10 is raised to 30, giving 76.
        int alpha=Math.max(30,Math.min(100,mobileOpacity))*255/100;
        int bg=(alpha<<24)|(color&0x00FFFFFF);

        ctx.method_25294(x,y,x+sw,y+sh,bg);
        ctx.method_49601(x,y,sw,sh,0xFFFFFFFF);
        ctx.method_25300(class_310.method_1551().field_1772,t,x+sw/2,y+Math.max(5,sh/2-4),0xFFFFFF);
    }

    void checkHudButton(class_310 client){
        // Reads the left button straight from GLFW with the window handle, and acts only on the
        // press edge, so one held click taps once.
        long win=client.method_22683().method_4490();
        boolean down=GLFW.glfwGetMouseButton(win,GLFW.GLFW_MOUSE_BUTTON_LEFT)==1;
        if(down&&!mouseDown){
            // Cursor positions are in window pixels and are scaled to GUI units; a 1920-wide
            // window with a 960-wide GUI halves x.
            double mx=client.field_1729.method_1603()*client.method_22683().method_4486()/client.method_22683().method_4480();
            double my=client.field_1729.method_1604()*client.method_22683().method_4502()/client.method_22683().method_4507();
            mobileClick(client,(int)mx,(int)my);
        }
        mouseDown=down;
    }

    /**
     * Mirrors drawMobileButtons rectangle for rectangle, tests them in draw order and sends at
     * most one action per tap.
     */
    void mobileClick(class_310 client,int mx,int my){
        int w=client.method_22683().method_4486();
        int h=client.method_22683().method_4502();

        if(hit(mx,my,4,4,54,24)){ action("OPEN_MOBILE"); return; }
        if(hit(mx,my,62,4,70,24)){ action("ROLE_PANEL"); return; }
        if(hit(mx,my,136,4,62,24)){ action("REF_F6"); return; }

        if(!matchActionOverlay) return;

        int x,y,bx,by,bw,bh;
        bw=78; bh=28; x=4; y=h-148; bx=w-82; by=h-132;

        if(matchRole.equals("field")){
            if(hit(mx,my,bx,y,bw,bh)){ action("SHOOT"); return; }
            if(hit(mx,my,bx,y+32,bw,bh)){ action("POWER_SHOT"); return; }
            if(hit(mx,my,bx,y+64,bw,bh)){ action("PASS_LOW"); return; }
            if(hit(mx,my,bx,y+96,bw,bh)){ action("PASS_HIGH"); return; }

            if(hit(mx,my,x,by,62,bh)){ action("SPIN"); return; }
            if(hit(mx,my,x+66,by,bw,bh)){ action("RAINBOW"); return; }
            if(hit(mx,my,x,by+32,62,bh)){ action("SLIDE"); return; }
            if(hit(mx,my,x+66,by+32,bw,bh)){ action("DRIBBLE"); return; }
        }

        if(matchRole.equals("gk")){
            // The CATCH button sends DRIBBLE, the same action the use button sends for a
            // goalkeeper.
            if(hit(mx,my,x,by,78,28)){ action("DRIBBLE"); return; }
            if(hit(mx,my,x,by+40,68,28)){ action("GK_HIGH_LEFT"); return; }
            if(hit(mx,my,x+72,by+40,68,28)){ action("GK_HIGH_RIGHT"); return; }
            if(hit(mx,my,x,by+72,68,28)){ action("GK_LOW_LEFT"); return; }
            if(hit(mx,my,x+72,by+72,68,28)){ action("GK_LOW_RIGHT"); return; }
        }
    }

    boolean hit(int mx,int my,int x,int y,int w,int h){
        // The bounds are inclusive, so the right and bottom edges count as hits. The size is
        // scaled as btn scales the drawn button.
        return mx>=x&&mx<=x+Math.max(20,w*mobileScale/100)&&my>=y&&my<=y+Math.max(16,h*mobileScale/100);
    }

    /**
     * Modal screen opened by the tick handler; every button calls dev with a fixed OS and type
     * pair, which closes it.
     */
    class Dev extends class_437{
        Dev(){super(class_2561.method_43470("Device"));}

        /**
         * Two columns of 135-wide buttons either side of the centre, in three rows 25 pixels
         * apart, starting 50 above the middle.
         */
        protected void method_25426(){
            int x=field_22789/2;
            int y=field_22790/2-50;

            method_37063(class_4185.method_46430(class_2561.method_43470("PC"),b->dev("PC","computer"))
                    .method_46434(x-140,y,135,20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Laptop"),b->dev("PC","laptop"))
                    .method_46434(x+5,y,135,20).method_46431());

            y+=25;
            method_37063(class_4185.method_46430(class_2561.method_43470("Android Phone"),b->dev("Android","phone"))
                    .method_46434(x-140,y,135,20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Android Tablet"),b->dev("Android","tablet"))
                    .method_46434(x+5,y,135,20).method_46431());

            y+=25;
            method_37063(class_4185.method_46430(class_2561.method_43470("iPhone / iOS"),b->dev("iOS","phone"))
                    .method_46434(x-140,y,135,20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("iPad / iOS"),b->dev("iOS","tablet"))
                    .method_46434(x+5,y,135,20).method_46431());
        }

        @Override
        public void method_25394(class_332 ctx,int mx,int my,float d){
            method_25420(ctx,mx,my,d);
            // The prompt is drawn after the background and before the widgets, so the buttons are
            // painted over it.
            ctx.method_27534(field_22793,class_2561.method_43470("Select device manually - no auto detection"),field_22789/2,field_22790/2-80,0xFFFFFF);
            super.method_25394(ctx,mx,my,d);
        }

        public boolean method_25421(){
            return false;
        }
    }
}
