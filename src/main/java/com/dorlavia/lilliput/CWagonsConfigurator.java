package com.dorlavia.lilliput;

// Состав поезда по конфигурации из технологических параметров (TPConfig).
// Вагоны нумеруются с 1 по порядку позиций (позиция с 0).
public class CWagonsConfigurator {

	// Названия конфигураций (индекс = TPConfig)
	private static final String[] CONFIG_TITLES = {
		"Локомотив (Г)",
		"4 вагона (Г-М-М-Г)",
		"6 вагонов (Г-М-П-П-М-Г)",
		"8 вагонов (Г-М-П-М-М-П-М-Г)"
	};

	// Типы вагонов по позициям для каждой конфигурации: 1 - головной, 2 - моторный, 3 - прицепной
	private static final int[][] CONFIG_WAGONS = {
		{1},
		{1, 2, 2, 1},
		{1, 2, 3, 3, 2, 1},
		{1, 2, 3, 2, 2, 3, 2, 1}
	};

	public static class CWagon {
		public int type;

		public CWagon(int type) {
			this.type = type;
		}
	}

	private static CWagonsConfigurator sInstance = null;

	private CWagon[][] mConfigs;

	private CWagonsConfigurator() {
		mConfigs = new CWagon[CONFIG_WAGONS.length][];
		for (int i = 0; i < CONFIG_WAGONS.length; i++) {
			mConfigs[i] = new CWagon[CONFIG_WAGONS[i].length];
			for (int j = 0; j < CONFIG_WAGONS[i].length; j++)
				mConfigs[i][j] = new CWagon(CONFIG_WAGONS[i][j]);
		}
	}

	public static CWagonsConfigurator getInstance() {
		if (sInstance == null)
			sInstance = new CWagonsConfigurator();
		return sInstance;
	}

	// Названия конфигураций для выбора (CTechnologicParams.getConfigTitleList)
	public String[] getConfigTitleList() {
		return CONFIG_TITLES;
	}

	// Текущий состав; конфигурация не задана (-1) или неизвестна - первая (один головной)
	private CWagon[] getWagons() {
		int config = 0;
		if (MainActivity.sMainActivity != null)
			config = CTechnologicParams.get().getConfig();
		if (config < 0 || config >= mConfigs.length)
			config = 0;
		return mConfigs[config];
	}

	public int getWagonsCount() {
		return getWagons().length;
	}

	// Вагон по позиции (с 0); null - нет такой позиции
	public CWagon getWagonByPos(int pos) {
		CWagon[] wagons = getWagons();
		if (pos < 0 || pos >= wagons.length)
			return null;
		return wagons[pos];
	}

	// Вагон по номеру (с 1)
	public CWagon getWagonByNumber(int number) {
		return getWagonByPos(number - 1);
	}

	// Номер вагона (с 1) по позиции; -1 - нет такой позиции
	public int getWagonNumberByPos(int pos) {
		if (pos < 0 || pos >= getWagonsCount())
			return -1;
		return pos + 1;
	}

	public int getFirstWagonNumber() {
		return getWagonNumberByPos(0);
	}

	public int getLastWagonNumber() {
		return getWagonNumberByPos(getWagonsCount() - 1);
	}
}
