/*
 * Entry activity. onCreate sets up the platform, starts the libGDX app with a LoadingScreen and
 * connects the ad manager. openAsset gives callers a stream over an asset that is decrypted fully
 * into memory, and an asset that can't be opened or decrypted yields null rather than an
 * exception. Destroying the activity ends the whole process.
 */
package com.alralor.scene;

import android.content.res.AssetManager;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.ralvora.pipi.AdManager;
import com.ralvora.pipi.GameEventListener;
import com.game.entry.LoadingScreen;
import com.alralor.scene.platform.Platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class StickActivity extends MyDoodleGame implements GameEventListener
{
    public static InputStream openAsset(AssetManager assets, String name)
    {
        try
        {
            // If decryptAsset returns null, the ByteArrayInputStream constructor throws, and the
            // catch turns that into a null return too.
            byte[] buffer = decryptAsset(assets, name);
            return new ByteArrayInputStream(buffer);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    // Assets are stored DES-encrypted; returns null if reading or decrypting fails
    private static byte[] decryptAsset(AssetManager assets, String name)
    {
        try
        {
            InputStream stream = assets.open(name);
            String key = "qsuenjum";
            SecretKeySpec spec =  new SecretKeySpec(key.getBytes(), "DES");
            ByteArrayOutputStream baos =  new ByteArrayOutputStream();

            Cipher decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, spec);

            // Reading through the cipher stream decrypts in 1024-byte chunks. PKCS5 padding is
            // removed at the end, so the returned array has the plain length.
            CipherInputStream buffer = new CipherInputStream(stream, decryptCipher);
            byte[] buf = new byte[1024];
            int len;
            while ((len = buffer.read(buf)) != -1)
            {
                baos.write(buf, 0, len);
            }
            buffer.close();
            baos.flush();
            baos.close();
            return baos.toByteArray();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config =  new AndroidApplicationConfiguration();
        config.useGL20 = false;
        // Platform must exist before initialize starts the game loop, since GameCore.resume and
        // MyDoodleGame call Platform.getInstance().
        Platform.init(this);
        initialize(new LoadingScreen(), config);
        // The activity is set before postInit and postListener so the ad manager has it for both.
        AdManager.setActivity(this);
        AdManager.postInit();
        AdManager.postListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the process after teardown, so static state such as DoodleGame.instance and the
        // BillingManager fields starts fresh on the next launch.
        System.exit(0);
    }
    @Override
    public void doShow()
    {
    }
    @Override
    public void doPauseUI()
    {
    }
    @Override
    public void doLesLevel()
    {
    }
    @Override
    public void doGameOverRetry()
    {
    }
    @Override
    public void doGameOverNext()
    {
    }
    @Override
    public void doMapLayer4()
    {

    }
    @Override
    public void doMapLayer3()
    {

    }
    @Override
    public void doMainFirst()
    {

    }
    @Override
    public void doMainLess()
    {

    }
}
