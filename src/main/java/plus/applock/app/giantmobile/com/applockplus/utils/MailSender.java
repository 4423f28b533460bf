package plus.applock.app.giantmobile.com.applockplus.utils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP, logging in with the given user and password. The server and
 * port are JavaMail's own mail.smtp.* settings, read from the System properties.
 */
public class MailSender extends Authenticator {
    private final String user;
    private final String password;

    public MailSender(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    public void send(String subject, String body, String from, String to) throws MessagingException {
        Properties properties = new Properties(System.getProperties());
        properties.setProperty("mail.smtp.auth", "true");
        Session session = Session.getInstance(properties, this);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject);
        message.setText(body);
        Transport.send(message);
    }
}
