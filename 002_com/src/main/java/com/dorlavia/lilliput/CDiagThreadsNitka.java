package com.dorlavia.lilliput;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

public class CDiagThreadsNitka {

	protected static final int ADDRESS_N43 = 13;

	// Общие адреса
	protected static final int ADDRESS_N43_FIRST = 13;
	protected static final int ADDRESS_N43_LAST = 14;
	protected static final int ADDRESS_N41_SLAVE = 0;
	protected static final int ADDRESS_N41_MASTER = 14;

	protected static final int MO_HEAT_TIME = 480000;

	/**
	 * Only diagnostic number 6 is known here; any other number returns null.
	 */
	public static CBaseDiagThread getThreadByNumber(int diagNumber) {
		CBaseDiagThread diagThread = null;

		switch (diagNumber) {
		case 6:
			diagThread = new CThreadNitka17();
			break;
		}
		return diagThread;
	}

	// *********************************************************************************************
	// * Нитка ОВИР N43-01
	// *********************************************************************************************
	public static class CThreadNitka17 extends CBaseDiagThread implements
			CNitkaSerialInterface.IGetFrame {

		private static final int CHANNEL_COUNT = 2;
		private static final int OVO_TAG_MO = 4;

		// Адреса служебных байтов
		private static final int SERVICE_BYTE_ERR_CHANNEL = 24;
		private static final int SERVICE_BYTE_ERR_CNT_CH1 = 26;
		private static final int SERVICE_BYTE_ERR_CNT_CH2 = 28;
		private static final int SERVICE_BYTE_MASTER = 17;
		private static final int SERVICE_BYTE_WAG_CNT = 10;
		private static final int SERVICE_BYTE_WAG_CONF = 11;

		// Адреса для обмена
		protected static int mUutepLocalAddress;

		// Не сериализуемые поля
		protected static int mCabinNumLocal = 0;
		protected static int mCabinNumOpposite = 0;
		protected static boolean mLeadLocal = false;
		protected static boolean mLeadOpposite = false;
		protected static boolean mUutepDataEnabled = false;
		protected static int mMOstate = 0;

		protected static CNitkaSerialInterface.CFrame mFrameOvo = new CNitkaSerialInterface.CFrame();

		protected static int mMoHeatTurnOffCount = 0;
		/**
		 * A Handler created without a looper argument binds to the looper of the thread that first
		 * loads this class. That thread must have a looper.
		 */
		protected static Handler mMoHeatHandler = new Handler();

		/**
		 * The first run comes MO_HEAT_TIME (480000 ms, 8 minutes) after start. While MO is still
		 * reported on, the runnable toggles it and re-posts itself every 3 s. With the count set
		 * to 3, that gives at most four toggles.
		 */
		protected static Runnable mMoHeatRunnable = new Runnable() {
			public void run() {
				if (turnOffMoHeat())
					if (mMoHeatTurnOffCount > 0) {
						mMoHeatHandler.postDelayed(mMoHeatRunnable, 3000);
						--mMoHeatTurnOffCount;
					}
			}
		};

		// Внутренние поля
		private CNitkaSerialInterface17[] mSerIntf = new CNitkaSerialInterface17[CHANNEL_COUNT];

		protected int mDataBaseAddress;
		protected int mFrameNumber;

		// Вспомогательные служебные поля

		private boolean[] mChannelDataEnabled = new boolean[CHANNEL_COUNT]; // Наличие
																			// данных
																			// по
																			// каналу
		protected CFrameHolderUutep mFrameHolder = new CFrameHolderUutep();
		private CWagonsConfigurator mWagonConfigurator;

		/**
		 * mFrameOvo is static, so every new thread resets the shared reply frame and drops switch
		 * bits that were not yet sent.
		 */
		public CThreadNitka17() {
			mWagonConfigurator = CWagonsConfigurator.getInstance();

			mFrameOvo.Command = 6;
			mFrameOvo.Length = 2;
			mFrameOvo.Data[0] = 0;
			mFrameOvo.Data[1] = 0;
		}

		public void run() {
			super.run();

			Log.d("NITKA", "CThreadNitka17 start");
			// The frame data area starts 60 bytes past the channel base address. fillFrameHolder
			// reads it, so this must come first.
			mDataBaseAddress = mBaseAddress + 60;

			fillFrameHolder();
			fillWagonsConfigInfo(); // Нужно считать данные уже при старте
									// потока, чтобы узнать адреса ОВИР

			// Настраиваем СОМ-порты
			for (int i = 0; i < CHANNEL_COUNT; ++i) {
				mSerIntf[i] = new CNitkaSerialInterface17();
				mSerIntf[i].init(i);
				// From here frames may reach getFrame, which compares against mUutepLocalAddress.
				// fillWagonsConfigInfo must have set it already.
				mSerIntf[i].getSettings().getFrameIntf = this;
			}

			mDataSource.setChanGood(mBaseAddress);

			int i;

			CFrameHolderUutep.CFrameInfo frameInfo;

			// Each pass covers about one second. A frame counts as received only if getFrame
			// flagged it since the previous pass, because the flag is cleared again below.
			while (mIsWork) {
				for (i = 0; i < mFrameNumber; ++i) {
					frameInfo = mFrameHolder.getInfo(i);

					// Обработка ошибок
					if (!frameInfo.enable) {
						// Кадр не получен
						// Проверяем, нет ли связи по ГМВ в принципе
						if (mUutepDataEnabled)
							// Есть данные от УУТЭП, но нет кадра
							// - нет связи с другим концом
							mDataSource.setChanError(frameInfo.dataAddress, 14);
						else
							// Вообще не приходят данные от УУТЭП - Проблема УУТЭП
							mDataSource.setChanError(frameInfo.dataAddress, 15);
					} else if (frameInfo.isError()) {
						// Одна из ошибок
						int error = 14;
						switch (frameInfo.error) {
						case CFrameConst.ERROR_PACKAGE_CUT: // Пакет рваный
							error = 2;
							break;
						case CFrameConst.ERROR_CHECK_SUM: // Чек сумма не
															// совпала
							error = 4;
							break;
						}
						mDataSource.setChanError(frameInfo.dataAddress, error);
					}

					frameInfo.enable = false;

					// Младшие 4 бита первого байта: 0 и 0x0f - адрес
					// не задан
					int value = mDataSource.getByte(frameInfo.dataAddress) & 0x0f;
					if (value == 0 || value >= 15)
						// Это означает, что адрес устройства еще не был
						// установлен
						frameInfo.kadrEnable = false;
					else
						frameInfo.kadrEnable = true;
				}
				// ***********************************************
				// В данном блоке выполняются специфические действия
				// ***********************************************

				mUutepDataEnabled = false;

				fillServiceFrame();
				// ================================================

				SystemClock.sleep(1000);
			}
		}

		/**
		 * Bit 0 means the local cabin leads and bit 1 means the opposite cabin leads; both are set
		 * if both numbers match. The AND with 0xfc clears only these two bits and keeps the rest.
		 */
		protected void setLeadCabin(int leadCabinNum) {
			// Ведущая кабина
			mLeadLocal = (mCabinNumLocal == leadCabinNum);
			mLeadOpposite = (mCabinNumOpposite == leadCabinNum);

			byte data = 0;
			if (mLeadLocal)
				data = 1;
			if (mLeadOpposite)
				data |= 2;

			// Записываем это все в байт Ведущий машинист
			mDataSource.setInputByteAnd(SERVICE_BYTE_MASTER, (byte) 0xfc);
			mDataSource.setInputByteOr(SERVICE_BYTE_MASTER, data);

		}

		// ***************************************************************************
		// Настройка информации о кадрах
		// ***************************************************************************
	
		protected void fillFrameHolder() {
			// Offsets from the data base: 12 command-11 frames at 0..22 (stride 2), 12 command-9
			// frames at 24..211 (stride 17), 12 command-6 frames from 228 (24+12*17) with stride
			// 9, then three slots at 336, 339 and 342.
			mFrameHolder.setBaseAddress(mDataBaseAddress);

			int vagNum = 12;
			int i;

			for (i = 0; i < vagNum; ++i) {
				mFrameHolder.add(11, i + 1, i * 2 + 0);
			}
			for (i = 0; i < vagNum; ++i) {
				mFrameHolder.add(9, i + 1, 24 + i * 17);
			}
			for (i = 0; i < vagNum; ++i) {
				mFrameHolder.add(6, i + 1, 228 + i * 9);
			}

			// Действительно важные кадры
			mFrameHolder.add(6, ADDRESS_N43_LAST, 336 + 0);
			// COVO
			mFrameHolder.add(6, ADDRESS_N43_FIRST, 339 + 0);
			// Приходит от головного ОВИР но может и не приходить
			mFrameHolder.add(4, ADDRESS_N43_FIRST, 342 + 0);
			// МО

			mFrameNumber = mFrameHolder.getCount();
		}

		// ***************************************************************************
		// Прием специфических фреймов
		// ***************************************************************************

		public int getFrame(CNitkaSerialInterface.CFrame frame, CNitkaSerialInterface serIntf) {

			int i;

			mUutepDataEnabled = true;

			// определяем номер канала
			i = serIntf.getIndex();
			if (i >= 0)
				if (i < mChannelDataEnabled.length)
					mChannelDataEnabled[i] = true;

			// A command-5 poll to our address is answered with mFrameOvo. Data[0] is then cleared,
			// so each switch request is sent only once.
			if (frame.Command == 5)
				if (frame.Address == mUutepLocalAddress) {
					// Запрос к НИ
					serIntf.sendFrame(mFrameOvo);
					// Значения больше не требуются
					mFrameOvo.Data[0] = 0;
				}

			// Проверка на наличие данной команды в списке
			CFrameHolderUutep.CFrameInfo frameInfo = mFrameHolder
					.getInfoByComAndAdr(frame.Command, frame.Address);
			if (frameInfo != null)
				if (frame.Length > 0) {
					mDataSource.setChanGood(frameInfo.dataAddress);
					frameInfo.enable = true;
					// The payload goes one byte past dataAddress; the byte at dataAddress is the
					// one the run loop checks for a set address.
					mDataSource.setInputData(frameInfo.dataAddress + 1,
							frame.Data, 0, frame.Length);

					switch (frameInfo.command) {
					case 4: {
						if (frame.Address == ADDRESS_N43_FIRST) {
							// Ведущий
							setLeadCabin(frame.Data[0] & 0x0f);
						}

						break;
					}
					case 11: {
						// Конфигурация устройств
						if ((frame.Data[0] & 8) != 0)
							mMOstate = mWagonConfigurator.getWagonsCount(); // Включен
																			// МО
						else
						// Если отключен, то поочередно ждем включения
						if (mMOstate > 0)
							--mMOstate;

						break;

					}
					}
				} else
					mDataSource.setChanError(frameInfo.dataAddress, 3);

			return 0;
		}

		/**
		 * Error counts are written as words at 26 and 28. Channel i sets bit i*4 (0x01, 0x10) if
		 * it received anything since the last call; the flag is then cleared.
		 */
		private void fillServiceFrame() {
			byte chByte = 0;
			// Для каждого порта заполнение данных о количестве ошибок записи
			// данных
			for (int i = 0; i < CHANNEL_COUNT; ++i) {
				mDataSource.setInputWord(SERVICE_BYTE_ERR_CNT_CH1 + i * 2,
						mSerIntf[i].getReadWriteErrorCount());
				if (mChannelDataEnabled[i]) {
					// Этот канал связи между ОВИР работает на прием
					chByte = (byte) (1 << (i * 4) | chByte);
					mChannelDataEnabled[i] = false;
				}
			}

			mDataSource.setInputByte(SERVICE_BYTE_ERR_CHANNEL, chByte);
		}

		private void fillWagonsConfigInfo() {
			mDataSource.setInputByte(SERVICE_BYTE_WAG_CNT,
					(byte) mWagonConfigurator.getWagonsCount());
			// Two wagon numbers go in each byte, high nibble first. Example: 5 wagons need
			// (5+1)>>1 = 3 bytes, and the last low nibble is 0. Each number must fit in 4 bits.
			int bCnt = ((mWagonConfigurator.getWagonsCount() + 1) >> 1);
			int value;

			for (int i = 0; i < bCnt; ++i) {
				value = (mWagonConfigurator.getWagonNumberByPos(i << 1) << 4)
						| (((i << 1) + 1) < mWagonConfigurator.getWagonsCount()
								? mWagonConfigurator.getWagonNumberByPos((i << 1) + 1) : 0);
				mDataSource.setInputByte(SERVICE_BYTE_WAG_CONF + i, (byte) value);
			}

			// Определяем адреса ОВИРов
			if (CGeneral.CabinMarker == 0) {
				// Панель A
				mCabinNumLocal = mWagonConfigurator.getFirstWagonNumber();
				mCabinNumOpposite = mWagonConfigurator.getLastWagonNumber();
				mUutepLocalAddress = ADDRESS_N43_FIRST;
			} else {
				// Панель Б
				mCabinNumLocal = mWagonConfigurator.getLastWagonNumber();
				mCabinNumOpposite = mWagonConfigurator.getFirstWagonNumber();
				mUutepLocalAddress = ADDRESS_N43_LAST;
			}

			mFrameOvo.Address = mUutepLocalAddress;
		}

		/**
		 * A tag from 1 to 8 sets bit tag-1 of Data[0]; tag 4 (MO) is bit 3 (0x08). Bits build up
		 * until the next poll sends them.
		 */
		public static void switchOVO(int tag) {
			// Установка бита
			byte mask = (byte) (1 << (tag - 1));
			mFrameOvo.Data[0] |= mask;

			// Any pending forced-off timer is cancelled. A new one starts only if MO is currently
			// reported off, since this request turns it on.
			if (tag == OVO_TAG_MO) {
				// МО
				killMoHeatTimer();

				// Если выключено, то запускаем таймер принудительного
				// отключения
				if (mMOstate == 0)
					startMoHeatTimer();
				
			}
		}

		protected static void startMoHeatTimer() {
			mMoHeatTurnOffCount = 3;
			mMoHeatHandler.postDelayed(mMoHeatRunnable, MO_HEAT_TIME);
		}

		protected static void killMoHeatTimer() {
			// Снятие отложенного вызова. Он уже может быть не запланирован
			mMoHeatHandler.removeCallbacks(mMoHeatRunnable);
		}

		/**
		 * MO is toggled only while it is reported on. The result tells the timer whether to keep
		 * retrying.
		 */
		protected static boolean turnOffMoHeat() {
			// Включено МО, выключаем
			boolean res = false;
			if (mMOstate > 0) {
				switchOVO(OVO_TAG_MO);
				res = true;
			}

			return res;
		}

	}
	
}
