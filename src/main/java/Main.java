import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.core.stateworks.Model;
import com.evelopers.unimod.debug.ExceptionHandlerImpl;
import com.evelopers.unimod.runtime.EventProcessorException;
import com.evelopers.unimod.runtime.EventProcessorListener;
import com.evelopers.unimod.runtime.ExceptionHandler;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.interpretation.InterpretationHelper;
import com.evelopers.unimod.runtime.logger.SimpleLogger;
import com.evelopers.unimod.transform.TransformException;
import com.evelopers.unimod.transform.xml.XMLToModel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

import ru.ifmo.crossroads.core.CrossEditor;
import ru.ifmo.crossroads.gui.Screen;

public class Main {

	/**
	 * Загрузить и запустить основную модель
	 */
	protected void load(String xmlMainFile, String dataFile, String screenShotNames) {

		/**
		 * 0. Шаг 0 - объявляем объект ModelEngine.
		 */
		ModelEngine engine = null;
		try {

			/**
			 * 1.0 Загружаем основной автомат: сначала ищем его среди ресурсов,
			 * затем в файловой системе. Если файл описания автомата не найден,
			 * то выводим сообщение об ошибке.
			 */
			ClassLoader cl = Main.class.getClassLoader();
			System.out.println(cl);
			// A classpath resource with this name takes precedence. Only when none exists is the
			// name opened as a file relative to the working directory, and a missing file ends up
			// in the IOException handler below.
			URL url = cl.getResource(xmlMainFile);
			InputStream is = null;
			if (url == null) {
				is = new FileInputStream(xmlMainFile);
			} else {
				is = cl.getResourceAsStream(xmlMainFile);
			}
			System.out.println(url + ", " + xmlMainFile);
			if (is == null) {
				System.out.println("is == null");
				System.exit(0);
			}
			Model model = XMLToModel.loadAndCompile(is);
			is.close();

			/**
			 * 2.0 Используем хелпер, чтобы получить ModelEngine.
			 */
			InterpretationHelper helper = InterpretationHelper.getInstance();
			engine = helper.createStandAloneModelEngine(model, true);

			/**
			 * 3.0 Будем логировать что происходит внутри движка. Используем
			 * слушателей в EventProcessor-е для этого. Мы используем SimpleLogger.
			 */
			EventProcessorListener logger = new SimpleLogger(LogFactory
					.getLog(Main.class));
			engine.getEventProcessor().addEventProcessorListener(logger);

			/**
			 * 4.0 Теперь ставим обработчик исключений на EventProcessor.
			 */
			ExceptionHandler eh = new ExceptionHandlerImpl();
			engine.getEventProcessor().addExceptionHandler(eh);

			/**
			 * 5.0 Устанавливаем имена файлов для скриншотов
			 */
			if (screenShotNames != null)
			{
				// The "o1" controlled object is given the screenshot template only when -s was
				// passed, so without it the object keeps its own value.
				Screen s = (Screen)engine.getControlledObjectsManager().getControlledObject("o1");
				s.screenShotPath = screenShotNames;
			}
			
		} catch (IOException e) {
			System.out.println("[ERROR]   Can't load xml: " + xmlMainFile);
			throw new RuntimeException();
		} catch (TransformException e) {
			System.err.println(e.getMessage());
			throw new RuntimeException();
		} catch (CommonException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		
		/**
		 * Загружаем данные в объект CrossEditor, если он задан
		 */
		if (dataFile != null)
		{
			// Data goes into the "o3" object before engine.start(), so the model sees it from its
			// first step. A read failure is only reported, and startup continues with no data.
			CrossEditor ce = (CrossEditor)engine.getControlledObjectsManager().getControlledObject("o3");
			try
			{
				ce.load(dataFile);
			} catch (IOException e)
			{
				System.out.println("Cant'r read data from file " + dataFile);
				e.printStackTrace();
			}
		}
		
		/**
		 * Запускаем движок
		 */
		try {
			// Start runs last, after the listener, exception handler, screenshot path and data are
			// in place.
			engine.start();
		} catch (CommonException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Основная функция, с нее начинается запуск программы. 
	 *
	 * @param args - параметры командной строки: -f <имя файла с данными>,
	 *                           -s <шаблон имен файлов скриншотов>, -? или -help
	 */
	public static void main(String[] args) throws IOException, SAXException,
			ParserConfigurationException, TransformException,
			InterruptedException, EventProcessorException, CommonException {
		Main m = new Main();
		
		
		// Resolved by load() the same way as any name: classpath first, then file system.
		String path = "unimod/Core/Main.xml";

		String fileName = null;
		String screenShotNames = null;
		String usage = "Usage: Main [-f fileName] [-s screenShotFileNameTemplate] [-?]";
		String wrongFormat = "Wrong parametres: Main";

		// Echoes every argument so the error line shows the whole command as typed.
		for (int i = 0; i < args.length; i++)
			wrongFormat += " " + args[i];
		wrongFormat += "\n" + usage;

		// Each flag takes the next argument as its value, and a repeated flag keeps the last one.
		// For example "-f a.txt -s shot" gives fileName "a.txt" and screenShotNames "shot". Any
		// unknown token, or a flag with no value, prints a message and returns without loading.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-f")) {
				if (++i >= args.length) {
					System.out.println(wrongFormat);
					return;
				}

				fileName = args[i];
			} else if (args[i].equals("-s")) {
				if (++i >= args.length) {
					System.out.println(wrongFormat);
					return;
				}

				screenShotNames = args[i];
			} else if (args[i].equals("-?") || args[i].equals("-help")) {
				System.out.println(usage);
				return;
			} else {
				System.out.println(wrongFormat);
				return;
			}
		}

		m.load(path, fileName, screenShotNames);
		return;
	}
}
