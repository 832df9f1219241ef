package com.dorlavia.lilliput;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

// Системные команды через su
public class CSystemUtil {

	// Приёмник вывода команды
	public interface IResultOutput {
		void logStr(String str);
		void addOutputStr(String str);
		void addErrorStr(String str);
	}

	public static void execSuCommand(String command) {
		execSuCommand(command, null);
	}

	// Выполняет команду через su и ждёт её завершения.
	// stdout - в addOutputStr, stderr - в addErrorStr
	public static void execSuCommand(String command, IResultOutput output) {
		if (output != null)
			output.logStr(command);
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			BufferedReader stdRead = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();

			String line;
			while ((line = stdRead.readLine()) != null) {
				if (output != null)
					output.addOutputStr(line);
			}
			while ((line = stdError.readLine()) != null) {
				if (output != null)
					output.addErrorStr(line);
			}
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// Отключение USB-диска (umount через su)
	public static boolean unmountUsb() {
		return CUsbDiskManager.unmountUsbDisk();
	}
}
