package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Fetches the deal blotter on a background thread and reports through onDealsFinished: null on
 * success, the exception on failure.
 */
public final class BlotterLoader extends Thread {
    private ConnectionManager client;
    HttpConnection connection = null;
    InputStream inputStream = null;
    volatile boolean cancelled = false;


    /**
     * Конструктор
     */
    public BlotterLoader(ConnectionManager dts) {
        this.client = dts;
    }

    /**
     * Процесс обновления сделок в фоновом потоке
     */
    public final void run() {
        inputStream = null;

        // A false result from loadDeals becomes an exception, so it takes the same failure path as
        // I/O errors.
        try {
            // открываем соединение
            connection = client.postServiceRequest("GetDealBlotter", client.session.guid, null);
            // A cancel() that came before the connection was assigned ends the load here.
            if(cancelled) throw new Exception("Cancelled");

            // извлекаем входной поток
            inputStream = connection.openInputStream();

            // создаем парсер
            XmlParser parser = new XmlParser();
            parser.setInput(inputStream, null);

            // передаем ответ в хранилище сделок
            if(!client.dealList.loadDeals(parser)) throw new Exception("Data error");

            // закрываем каналы
            try { inputStream.close(); } catch(Exception e) { }
            try { connection.close(); } catch(Exception e) { }

            // сообщаем об успешном завершении
            client.onDealsFinished(null);
        }
        catch(Exception e) {
            // inputStream is still null if the failure came before it was opened.
            try { if(inputStream!=null) inputStream.close(); } catch(Exception e1) { }
            try { connection.close(); } catch(Exception e1) { }

            // при отмене очищаем список сделок
            if(cancelled) client.dealList.deals.removeAllElements();

            System.out.println(getClass().getName()+": Exception: "+e.toString());
            client.onDealsFinished(e);
        }
    }

    /**
     * Остановка получения
     */
    public final void cancel() {
        // Closing from another thread makes a blocked read in run throw, which sends run into its
        // catch. The flag is set first so that path clears the deals. If the connection does not
        // exist yet, the exception is swallowed.
        cancelled = true;
        try { connection.close(); inputStream.close(); connection.close(); }
        catch(Exception e) { }
    }
}
