/*
 * Collects the numeric constants needed to drive an STM32 target over a debug link: memory base
 * addresses, core register indices, core and chip ID codes, flash controller register addresses
 * and offsets, unlock keys, status and control bit masks, and flash type codes. There are two
 * flash register groups, one at 0x40022000 and one at 0x40023c00, each with its own masks. A
 * caller picks the matching set from the chip or flash type. There are no methods and no mutable
 * state.
 */
package com.dorlavia.lilliput;

public class CStm32Const {
	
	public static final int  STM32_FLASH_BASE = 0x08000000;
	public static final int  STM32_SRAM_BASE = 0x20000000;	
	
	public static final int  CPU_REG_PC = 15;
	/**
	 * PSR takes index 16, the slot right after PC at 15.
	 */
	public static final int  CPU_REG_PSR = 16;
	
	/**
	 * This mask is bit 24 of the PSR value.
	 */
	public static final int  CPU_REG_MASK_PSR_TBIT = 0x01000000;
	
	
	
	public static final int  REG_MPU_CTRL = 0xE000ED94;
	
	
	// коды ядер
	public static final int  CORE_M3_R1 = 0x1BA00477;
	public static final int  CORE_M3_R2 = 0x4BA00477;
	public static final int  CORE_M4_R0 = 0x2BA01477;
	
	public static final int  STM32F0_CORE_ID = 0x0BB11477;
	/**
	 * The F4, F3 and L IDs all alias CORE_M4_R0, so a core ID alone cannot tell these families
	 * apart. Only the chip ID below can.
	 */
	public static final int  STM32F4_CORE_ID = CORE_M4_R0;
	public static final int  STM32F3_CORE_ID = CORE_M4_R0;
	public static final int  STM32L_CORE_ID = CORE_M4_R0;
	/**
	 * This value differs from CORE_M3_R1 in a single hex digit, so comparisons must use the full
	 * 32 bits.
	 */
	public static final int  STM32VL_CORE_ID = 0x1BA01477;
	
	
	/**
	 * Every chip ID here is distinct and fits in 12 bits, within the range 0x0410 to 0x0449.
	 */
	public static final int  STM32_CHIPID_F1_LOW        = 0x0412;
	public static final int  STM32_CHIPID_F1_HIGH       = 0x0414;
	public static final int  STM32_CHIPID_F1_CONN       = 0x0418;
	public static final int  STM32_CHIPID_F2            = 0x0411;
	public static final int  STM32_CHIPID_F4            = 0x0413;
	public static final int  STM32_CHIPID_L1_CAT2       = 0x0429;
	public static final int  STM32_CHIPID_F1_MEDIUM     = 0x0410;
	public static final int  STM32_CHIPID_L1_MEDIUM     = 0x0416;
	public static final int  STM32_CHIPID_L1_HIGH       = 0x0436;
	public static final int  STM32_CHIPID_L152_RE       = 0x0437;
	public static final int  STM32_CHIPID_F3            = 0x0422;
	public static final int  STM32_CHIPID_L0            = 0x0417;
	public static final int  STM32_CHIPID_L4            = 0x0415; //(check!)
	public static final int  STM32_CHIPID_F0            = 0x0440;
	public static final int  STM32_CHIPID_F0_CAN        = 0x0448;
	public static final int  STM32_CHIPID_F0_SMALL      = 0x0444;
	public static final int  STM32_CHIPID_F1_VL_MEDIUM_LOW = 0x0420;
	public static final int  STM32_CHIPID_F1_VL_HIGH       = 0x0428;
	public static final int  STM32_CHIPID_F1_XL            = 0x0430;
	public static final int  STM32_CHIPID_L1_MEDIUM_PLUS   = 0x0427;
	public static final int  STM32_CHIPID_F3_SMALL = 0x0439;
	public static final int  STM32_CHIPID_F04      = 0x0445;
	public static final int  STM32_CHIPID_F09X     = 0x0442;
	public static final int  STM32_CHIPID_F37x     = 0x0432;
	public static final int  STM32_CHIPID_F303_HIGH = 0x0446;
	public static final int  STM32_CHIPID_F334     = 0x0438;
	public static final int  STM32_CHIPID_F4_LP    = 0x0423;
	public static final int  STM32_CHIPID_F411RE   = 0x0431;
	public static final int  STM32_CHIPID_F4_DE    = 0x0433;
	public static final int  STM32_CHIPID_F4_HD    = 0x0419;
	public static final int  STM32_CHIPID_F4_DSI   = 0x0434;
	public static final int  STM32_CHIPID_F446     = 0x0421;
	public static final int  STM32_CHIPID_F7       = 0x0449;
	
	// == Флэш - общие регистры ==
	// базовые адреса для разных серий
	private static final int FLASH_REG_BASE_F4 = 0x40023c00;   // L4, F2, F4
	private static final int FLASH_REG_BASE =    0x40022000;   // F0, F1, F3

	/**
	 * The two private bases are exposed only through these aliases and the derived addresses
	 * below.
	 */
	public static final int  FLASH_REG_L_BASE = FLASH_REG_BASE_F4;		// L4, F2, F4
	public static final int  FLASH_REG_L0_BASE =  FLASH_REG_BASE;		// L0, F0, F1, F3
	/**
	 * These are absolute addresses in the 0x40022000 group. For example, FLASH_SR is 0x40022000 +
	 * 12 = 0x4002200C and FLASH_CR is 0x40022010.
	 */
	public static final int  FLASH_ACR =  FLASH_REG_BASE+0;
	public static final int  FLASH_KEYR = FLASH_REG_BASE+4;
	public static final int  FLASH_SR =   FLASH_REG_BASE+12;
	public static final int  FLASH_CR = FLASH_REG_BASE+16;
	public static final int  FLASH_AR = FLASH_REG_BASE+20;
	public static final int  FLASH_OBR =FLASH_REG_BASE+28;
	public static final int  FLASH_WRPR =FLASH_REG_BASE+32;

	/**
	 * These offsets are added to FLASH_REG_L0_BASE or FLASH_REG_L_BASE. They describe a different
	 * layout from the absolute constants above: FLASH_REG_L0_BASE + FLASH_SR_OFF is 0x40022018,
	 * not FLASH_SR.
	 */
	public static final int  FLASH_ACR_OFF = 0;
	public static final int  FLASH_PECR_OFF = 4;
	public static final int  FLASH_PDKEYR_OFF = 8;
	public static final int  FLASH_PEKEYR_OFF = 12;
	public static final int  FLASH_PRGKEYR_OFF = 16;
	public static final int  FLASH_OPTKEYR_OFF = 20;
	public static final int  FLASH_SR_OFF = 24;
	public static final int  FLASH_OBR_OFF = 28;
	public static final int  FLASH_WRPR_OFF = 32;
	
	
	/**
	 * These F4 addresses run from 0x40023c04 to 0x40023c14. This group has no ACR entry.
	 */
	public static final int  FLASH_F4_KEYR = FLASH_REG_BASE_F4+4;
	public static final int  FLASH_F4_OPT_KEYR = FLASH_REG_BASE_F4+8;
	public static final int  FLASH_F4_SR = FLASH_REG_BASE_F4+12;
	public static final int  FLASH_F4_CR = FLASH_REG_BASE_F4+16;
	public static final int  FLASH_F4_OPT_CR = FLASH_REG_BASE_F4+20;
	

	
	// ключи разблокировки флэш
	public static final int  FLASH_KEY1 = 0x45670123;
	/**
	 * As a Java int this literal is negative. Write and compare it as a raw 32-bit pattern.
	 */
	public static final int  FLASH_KEY2 = 0xCDEF89AB;
	
	// бит блокировки
	public static final int  MASK_FLASH_CR_LOCK = 0x80;

	// результат операции
	public static final int  MASK_FLASH_SR_EOP  = 0x20;		// операция завершена
	/**
	 * These masks apply to the status register of the 0x40022000 layout: EOP is bit 5, the
	 * protection error is bit 4, and busy is bit 0.
	 */
	public static final int  MASK_FLASH_SR_WRPRTERR = 0x10; // ошибка записи - сектор защищен
	public static final int  MASK_FLASH_SR_BSY = 0x1; 		// операция выполняется	

	// биты CR
	public static final int  MASK_FLASH_CR_PG  = 0x00000001;  // включение/выключение режима программирования
	public static final int  MASK_FLASH_CR_PER  = 0x00000002;  // стирание страницы
	/**
	 * PER and SER share bit 1. Which meaning applies depends on the chip family.
	 */
	public static final int  MASK_FLASH_CR_SER  = 0x00000002;  // стирание сектора
	public static final int  MASK_FLASH_CR_MER = 0x00000004;  // полное стирание основной пямяти
	public static final int  MASK_FLASH_CR_STRT = 0x00000040;  // старт операции
	
	
	// == L0, F0, F1, F3 регистры ==	
	public static final int  MASK_FLASH_L0_SR_EOP = 0x00000002;
	/**
	 * For L0, end of operation is bit 1, not the 0x20 used above.
	 */
	public static final int  MASK_FLASH_L0_SR_WRPRTERR = 0x00000100;
	public static final int  MASK_FLASH_L0_SR_BSY = 0x00000001;

	// == L4, F2, F4 регистры ==
	public static final int  MASK_FLASH_F4_SR_EOP = 0x00000001;
	public static final int  MASK_FLASH_F4_SR_WRPRTERR = 0x00000010;
	public static final int  MASK_FLASH_F4_SR_BSY = 0x00010000;
	
	/**
	 * STRT has the same value as MASK_FLASH_F4_SR_BSY, but one is read from CR and the other from
	 * SR.
	 */
	public static final int  MASK_FLASH_F4_CR_STRT = 0x00010000;
	/**
	 * This is Integer.MIN_VALUE. Test it with (cr & mask) != 0, not > 0.
	 */
	public static final int  MASK_FLASH_F4_CR_LOCK = 0x80000000;
	
	public static final int  FLASH_F4_CR_SER = 1;
	/**
	 * SNB is the lowest set bit of SNB_MASK, so it serves as a shift. For sector 5, (5 << 3) &
	 * 0xF8 = 0x28.
	 */
	public static final int  FLASH_F4_CR_SNB = 3;
	public static final int  FLASH_F4_CR_SNB_MASK = 0x000000F8;
	/**
	 * The flash type codes 1 to 4 are distinct. F4 is declared apart from the other three.
	 */
	public static final int  FLASH_TYPE_F4 = 3;
	
	
	// типы флэш
	public static final int  FLASH_TYPE_F0 = 1;
	public static final int  FLASH_TYPE_L0 = 2;
	public static final int  FLASH_TYPE_L4 = 4;
	
}
