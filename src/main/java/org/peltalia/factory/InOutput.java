package org.peltalia.factory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.peltalia.factory.FxEdit.FxArea;

public class InOutput
{
	Vector gx,gx2;
	String [] fh;
	int p,eri,ero;
	BufferedReader bf,br;
	Hashtable hout, hin;
	File foo;
	Long clo;
	Process proc;
	Factory fac;
	Class cl;
	Field fi;
	String r,si,gi,sr; 
	String cmd="",WinPath = "rundll32",
		WinFlag = "url.dll,FileProtocolHandler",dir,oldnam,filename;
	Integer sn,er,cfi;
	byte [] byt;
	FxArea ta;
	Property prop;

	public InOutput(Factory myfac)
	{
		fac=myfac;
		prop=fac.prop;
		setProxy();
	}



	/**
	 * Returns 0 on success and 1 on IOException. osy 2 and 3 go through fac.vi; other values use
	 * the Windows URL handler.
	 */
	public int callBrowser(String url)
	{
		try
		{
			if(prop.osy==3 || prop.osy==2)
			{
				fac.vi.callBrowser(url);
			}
			else
			{
			cmd=(WinPath + ".exe " + WinFlag + " " + url);
			// Passing an array keeps the URL as one argument even if it has spaces. cmd only
			// records the command text.
			proc=Runtime.getRuntime().exec(new String[] {WinPath + ".exe", WinFlag, url});
			}
			return 0;//no exception
		}catch(IOException e)
		{
			System.out.println("IOErr: "+e.getMessage());
			return 1;//exception
		}
	}

	public void pf(String m)
	{
		System.out.println("IO:"+m);
	}

	/**
	 * Writes proxy settings into JVM-wide system properties. cbset[proxy] 1 sets host and port from
	 * stset[proxn] and stset[proxp]. 0 only sets proxySet to false and leaves host and port as they
	 * were. Other values change nothing.
	 */
	public void setProxy()
	{
		if(prop.cbset[prop.proxy]==1)
		{
			System.getProperties().put("proxySet","true");
			System.getProperties().put("proxyHost",prop.stset[prop.proxn]);
			System.getProperties().put("proxyPort",prop.stset[prop.proxp]);
		}
		if(prop.cbset[prop.proxy]==0)System.getProperties().put("proxySet","false");
	}



	public void setvar(FxArea fn)
	{
		this.ta=fn;
	}

}
