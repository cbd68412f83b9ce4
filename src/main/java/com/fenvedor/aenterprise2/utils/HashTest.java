package com.fenvedor.aenterprise2.utils;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import org.bouncycastle.util.encoders.Hex;

public class HashTest {

    private static String filePath="D:\\常用软件\\myeclipse9.1安装包\\myeclipse-9.1-offline-installer-windows.exe";
    public static void main(String[] args) throws Exception {
        sha1Test();
    }

    private static void sha1Test() throws Exception{
        long start = System.currentTimeMillis() ;
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        FileInputStream in=new FileInputStream(new File(filePath));
        byte[] buffer = new byte[1024*100];
        int length = 0;
        while ((length=in.read(buffer)) !=-1){
            digest.update(buffer, 0, length);
        }

        byte[] bytes = digest.digest();
        String hexStr = new String(Hex.encode(bytes));
        long end = System.currentTimeMillis() ;
        System.out.println((end-start)+"毫秒");
        System.out.println("计算结果:"+hexStr);
        in.close();
    }
    public static void sm3Test() throws Exception{
        long start = System.currentTimeMillis() ;
        byte[] dig=new byte[32];
        SM3Digest digest=new SM3Digest();
        FileInputStream in=new FileInputStream(new File(filePath));
        byte[] buffer = new byte[1024*100];
        int length = 0;

        while ((length=in.read(buffer)) !=-1){
            digest.update(buffer, 0, length);
        }
        digest.doFinal(dig, 0);
        String hexStr = new String(Hex.encode(dig));
        System.out.println("计算结果:"+hexStr);

        long end = System.currentTimeMillis() ;
        System.out.println((end-start)+"毫秒");
        in.close();
    }
}
