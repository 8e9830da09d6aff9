/*
 * Application-wide holder of three in-memory boolean flags, all reset to false in onCreate, plus a
 * title string, reachable by any component through the Application object. Nothing is persisted,
 * so every value starts over when the process restarts.
 */
package kr.co.dralevia.jj;

import android.app.Application;

public class GlobalApplication  extends Application {

    private boolean isLogin;
    private boolean isPush;
    private boolean isLte;

    /**
     * Package-visible with only a getter. Nothing in this class assigns it, so it stays null
     * unless code in the package sets the field.
     */
    String big_title;

    @Override
    public void onCreate() {
        super.onCreate();
        isLogin = false;
        isPush = false;
        isLte = false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void setIsLogin(boolean state){
        isLogin = state;
    }

    public boolean getIsLogin(){
        return isLogin ;
    }

    public void setIsPush(boolean state){
        isPush = state;
    }

    public boolean getIsPush(){
        return isPush ;
    }

    public void setIsLte(boolean state){
        isLte = state;
    }

    public boolean getIsLte(){
        return isLte;
    }

    public String getbig_title() {
        return big_title;
    }
}
