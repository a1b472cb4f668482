/*
 * Plain holder for an application's package name, display name, version code and private
 * directory, plus five spare integers, with a readable toString.
 */
package com.mellario.freesky.basic;

public class FsSdkApk
{

    /**拥有该apk文件的应用的包名*/
    public String mPackName;

    /** 预留为以后扩展使用A*/
    public int A;

    /** 预留为以后扩展使用B*/
    public int B;

    /** 预留为以后扩展使用C*/
    public int C;

    /** 预留为以后扩展使用D*/
    public int D;

    /** 预留为以后扩展使用E*/
    public int E;

    /** 应用的名称*/
    public String mAppName;

    /** 应用的版本号*/
    public int mAppVer;

    /**该应用的私有目录*/
    public String mPrivateDir;

    /**
     * Defaults are zero and empty strings, so a fresh instance prints no null values.
     */
    public FsSdkApk(){
        mAppVer = 0;

        E = 0;
        D = 0;
        C = 0;
        B = 0;
        A = 0;

        mPrivateDir="";
        mPackName="";
        mAppName="";
    }

    @Override
    public String toString(){
        return "[pcakname="+mPackName+", A="+A+", B="+B+", C="+
                C+", D="+D+", E="+E+
                ", mAppName="+mAppName+", mAppVer="+mAppVer+", mPrivateDir="+mPrivateDir+"]";
    }
}
