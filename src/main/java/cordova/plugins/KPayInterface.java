/*
 * Bridges JavaScript calls from a Cordova web view to a payment library. execute matches the
 * action name, takes the first argument as a JSON object and hands it to one private handler. That
 * handler copies any keys it needs into a library request, rejects empty required fields, builds a
 * manager on the application context and makes one library call. The reply becomes a JSON object
 * passed to the callback's success or error. Errors carry returnCode and message, with returnCode
 * 1 for rejected input and for thrown exceptions. No state is kept between actions apart from 3DS
 * pages written to a private tmp directory.
 */
package cordova.plugins;

import android.content.Context;

import com.example.MobileLib.CardRegistrationRequest;
import com.example.MobileLib.CardRegistrationResponse;
import com.example.MobileLib.DeviceRegistrationRequest;
import com.example.MobileLib.EndDeviceRegistrationRequest;
import com.example.MobileLib.InitResponse;
import com.example.MobileLib.KTEPManager;
import com.example.MobileLib.ListRequest;
import com.example.MobileLib.ListResponse;
import com.example.MobileLib.PaymentAmountRequest;
import com.example.MobileLib.PaymentAmountResponse;
import com.example.MobileLib.PaymentMethod;
import com.example.MobileLib.PaymentMethodRequest;
import com.example.MobileLib.Response;
import com.example.MobileLib.WalletRegistrationRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova creates this plugin and routes each exec call from JavaScript to execute. Every handler
 * ends by calling success or error once on its callback, except when even the error object cannot
 * be built. All work, including the library call, runs on the thread that invoked execute, so a
 * slow library call holds that thread until it returns.
 */
public class KPayInterface extends CordovaPlugin
{
  /**
   * Charset name passed to getBytes when the 3DS page is written to disk. An unknown name would
   * raise UnsupportedEncodingException, which is an IOException and lands in the catch of
   * saveTmpHtmlFile.
   */
  private static final String DEFAULT_ENCODING = "UTF-8";

  /**
   * Reads nothing from its argument, since kInit takes no input. On return code 0 it assembles the
   * reply as JSON text piece by piece and then parses it. JavaScript receives returnCode, version,
   * sessionStatus, channelStatus, nWallets and nCards, plus wallet and card objects when their
   * counts are above zero.
   */
  private void init( final JSONObject jsonUserDataRequest,
                     final CallbackContext callbackContext )
  {
    try
    {
      /* Inizializzo il manager */
      Context context = cordova.getActivity().getApplicationContext();
      // A fresh manager is built for every action from the application context. The plugin keeps
      // no manager between calls, so nothing done here persists in this class.
      KTEPManager ktepManager = new KTEPManager(context);
      
      /* Eseguo la kInit */
      InitResponse initResponse = ktepManager.kInit();

      /* Controllo il codice di ritorno */
      if (initResponse.getReturnCode() == 0)
      {
        /* Preparo il JSon del codice di ritorno. */
        String strCallback = "{";
        // Index and separator are shared by the wallet loop and the card loop and are reset before
        // each one, so card keys start again at "0".
        int indice = 0;
        String separatore = "";
        
        /* Inserisco il codice di ritorno */
        strCallback = strCallback.concat(String.format("\"returnCode\":%d,", initResponse.getReturnCode()));
        
        /* Inserisco la versione */
        strCallback = strCallback.concat(String.format("\"version\":\"%s\",", initResponse.getVersion()));
        
        /* Inserisco lo stato della sessione */
        strCallback = strCallback.concat(String.format("\"sessionStatus\":%d,", initResponse.getSession_status()));
        
        /* Inserisco lo stato del canale di trasmissione */
        strCallback = strCallback.concat(String.format("\"channelStatus\":%d,", initResponse.getChannel_status()));
        
        /* Inserisco il numero dei wallet */
        strCallback = strCallback.concat(String.format("\"nWallets\":%d", initResponse.getnWallets()));
        
        /* Inserisco l'elenco dei wallet */
        if (initResponse.getnWallets() > 0)
        {
          // The count only decides whether the wallet key is written; the entries come from
          // walking the array. With two wallets of subtypes 3 and 5 the fragment becomes
          // ,"wallet":{"0":{"type":3},"1":{"type":5}}, which is an object keyed by position rather
          // than a JSON array.
          strCallback = strCallback.concat(",\"wallet\":{");
          indice = 0;
          separatore = "";
          
          for (PaymentMethod pm : initResponse.getWalletArray()) 
          {
            // The first entry gets no leading comma and every later one gets one: index 0 yields
            // "" and index 1 yields ",". This keeps the object free of trailing or doubled commas.
            if (indice > 0)
              separatore = ",";
            else
              separatore = "";
            
            // The subtype is written without quotes, so its text form must already be a valid JSON
            // value such as a number. Anything else makes the final JSONObject parse throw, and
            // the catch below then reports returnCode 1 with the parser's message.
            strCallback = strCallback.concat(String.format("%s\"%d\":{\"type\":%s}", separatore, indice, pm.getSubtype()));
            
            indice++;
          }
          
          // Closes the wallet object. The next fragment begins with its own comma, so no separator
          // is needed here.
          strCallback = strCallback.concat("}");
        }
        
        /* Inserisco il numero delle carte */
        strCallback = strCallback.concat(String.format(",\"nCards\":%d", initResponse.getnCards()));
        
        /* Inserisco l'elenco delle carte */
        if (initResponse.getnCards() > 0)
        {
          // Cards use the same layout as wallets: positional keys, each holding only the subtype.
          // The card key is absent when nCards is zero.
          strCallback = strCallback.concat(",\"card\":{");
          indice = 0;
          separatore = "";
          
          for (PaymentMethod pm : initResponse.getCardArray()) 
          {
            if (indice > 0)
              separatore = ",";
            else
              separatore = "";
            
            strCallback = strCallback.concat(String.format("%s\"%d\":{\"type\":%s}", separatore, indice, pm.getSubtype()));
            
            indice++;
          }
          
          strCallback = strCallback.concat("}");
        }
        
        // Closes the top-level object. The early fields end with a comma and the later ones begin
        // with one, so reordering or dropping a fragment produces text that new JSONObject
        // rejects. The version is placed between quotes as it comes from the library.
        strCallback = strCallback.concat("}");
        
        /* Genero il ritorno di success */
        callbackContext.success(new JSONObject(strCallback));
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            // A nonzero code from kInit is forwarded as it is, together with the library's error
            // text. No wallet or card data is sent on this path.
            put( "returnCode", initResponse.getReturnCode() );
            put( "message", initResponse.getErrorMessage() );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      // Catches anything thrown above, such as JSON building or parsing failures and runtime
      // exceptions from the library, and sends it to JavaScript as returnCode 1. The inner try
      // exists because put declares JSONException. If building this object fails, the exception is
      // dropped and the call gets no reply.
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            // When the exception carries no message, getMessage returns null and org.json's put
            // removes the key instead of storing it. In that case the error object holds only
            // returnCode.
            put( "message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Needs login, password and phoneNo in the argument. getString throws when a key is missing, so
   * an absent field skips validation and reaches the catch as returnCode 1 with the JSON library's
   * message. A field that is present but empty gets the fixed message below.
   */
  private void startDeviceRegistration( final JSONObject jsonUserDataRequest,
                                        final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      DeviceRegistrationRequest deviceRegistrationRequest = new DeviceRegistrationRequest()
      {
        {
          // The double-brace form makes an anonymous subclass whose instance initializer runs
          // these setters during construction. A JSONException thrown here leaves the constructor
          // and is caught by the enclosing try.
          setLogin(jsonUserDataRequest.getString( "login" ));
          setPassword(jsonUserDataRequest.getString( "password" ));
          setPhoneNo(jsonUserDataRequest.getString( "phoneNo" ));
        }
      };

      // Rejects an empty login, password or phone number without contacting the library. It
      // reports returnCode 1, the same code as the exception path, so JavaScript has to read
      // message to tell a validation failure from a thrown exception.
      if ((deviceRegistrationRequest != null) &&
          (deviceRegistrationRequest.getLogin() != null) &&
          (!deviceRegistrationRequest.getLogin().isEmpty()) &&
          (deviceRegistrationRequest.getPassword() != null) &&
          (!deviceRegistrationRequest.getPassword().isEmpty()) &&
          (deviceRegistrationRequest.getPassword() != null) &&
          (!deviceRegistrationRequest.getPhoneNo().isEmpty()))
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        // The manager is created only after validation passes, so rejected input never reaches the
        // library.
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la startDeviceRegistration */
        Response response = ktepManager.startDeviceRegistration(deviceRegistrationRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              // Success replies from this handler carry only returnCode 0; no registration data is
              // returned to JavaScript.
              put("returnCode", 0);
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              // Nonzero codes and error text from the library are forwarded unchanged. Any code
              // other than 1 seen on the error callback therefore comes from the library.
              put( "returnCode", response.getReturnCode() );
              put( "message", response.getErrorMessage() );
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", "E' necessario valorizzare i campi login, password e numero di telefono.");
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Finishes device registration using only the cipherPwd key. A missing key throws from getString
   * and ends in the catch, while an empty one gets the fixed invalid-data message.
   */
  private void endDeviceRegistration( final JSONObject jsonUserDataRequest,
                                      final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      EndDeviceRegistrationRequest endDeviceRegistrationRequest = new EndDeviceRegistrationRequest()
      {
        {
          // cipherPwd is the only field of this request set here. A JSON value that is not a
          // string is turned into its text form by getString.
          setCipherPwd(jsonUserDataRequest.getString( "cipherPwd" ));
        }
      };

      if ((endDeviceRegistrationRequest != null) &&
          (endDeviceRegistrationRequest.getCipherPwd() != null) &&
          (!endDeviceRegistrationRequest.getCipherPwd().isEmpty()))
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la endDeviceRegistration */
        Response response = ktepManager.endDeviceRegistration(endDeviceRegistrationRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              put("returnCode", 0);
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              put( "returnCode", response.getReturnCode() );
              put( "message", response.getErrorMessage() );
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", "Dati forniti non validi." );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Needs no input: deleteDeviceRegistration takes no request object and the argument is never
   * read. execute still calls args.getJSONObject(0) for this action, so JavaScript must pass an
   * object, even an empty one, or the call fails before reaching here.
   */
  private void deleteDeviceRegistration( final JSONObject jsonUserDataRequest,
                                         final CallbackContext callbackContext )
  {
    try
    {
      /* Inizializzo il manager */
      Context context = cordova.getActivity().getApplicationContext();
      KTEPManager ktepManager = new KTEPManager(context);
      
      /* Eseguo la deleteDeviceRegistration */
      Response response = ktepManager.deleteDeviceRegistration();
      
      /* Controllo il codice di ritorno */
      if (response.getReturnCode() == 0)
      {
        /* Genero il ritorno di success */
        callbackContext.success(new JSONObject()
        {
          {
            put( "returnCode", 0 );
          }
        });
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", response.getReturnCode() );
            put( "message", response.getErrorMessage() );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Serves the openSession action. It carries cipherPwd in an EndDeviceRegistrationRequest, the
   * same type endDeviceRegistration uses, and passes it to openSession. Validation and replies
   * match endDeviceRegistration.
   */
  private void authentication( final JSONObject jsonUserDataRequest,
                               final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      EndDeviceRegistrationRequest endDeviceRegistrationRequest = new EndDeviceRegistrationRequest()
      {
        {
          setCipherPwd(jsonUserDataRequest.getString( "cipherPwd" ));
        }
      };

      if ( (endDeviceRegistrationRequest != null) &&
           (endDeviceRegistrationRequest.getCipherPwd() != null) &&
           (!endDeviceRegistrationRequest.getCipherPwd().isEmpty()) )
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo l'autenticazione */
        Response response = ktepManager.openSession(endDeviceRegistrationRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              put("returnCode", 0);
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              put( "returnCode", response.getReturnCode() );
              put( "message", response.getErrorMessage() );
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", "Dati forniti non validi." );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }
  
  /**
   * Serves closeSession, which execute calls with null because no arguments are read for it. The
   * handler never touches jsonUserDataRequest, so the null is never dereferenced. This is the one
   * action that works when JavaScript passes no argument at all.
   */
  private void closeSession( final JSONObject jsonUserDataRequest,
                             final CallbackContext callbackContext )
  {
    try
    {
      /* Inizializzo il manager */
      Context context = cordova.getActivity().getApplicationContext();
      KTEPManager ktepManager = new KTEPManager(context);
      
      /* Eseguo la closeSession */
      Response response = ktepManager.closeSession();
      
      /* Controllo il codice di ritorno */
      if (response.getReturnCode() == 0)
      {
        /* Genero il ritorno di success */
        callbackContext.success(new JSONObject()
        {
          {
            put("returnCode", 0);
          }
        });
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", response.getReturnCode() );
            put( "message", response.getErrorMessage() );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Registers a card from cardDesc, cardNo, cvv2 and expDate. Besides the usual success and error,
   * return code 1000 is treated as a success that needs a 3DS step. In that case the library's
   * HTML page is written to a private file and its location is returned.
   */
  private void startCardRegistration( final JSONObject jsonUserDataRequest,
                                      final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      CardRegistrationRequest cardRegistrationRequest = new CardRegistrationRequest()
      {
        {
          setCardDesc(jsonUserDataRequest.getString( "cardDesc" ));
          setCardNo(jsonUserDataRequest.getString( "cardNo" ));
          setCvv2(jsonUserDataRequest.getString( "cvv2" ));

          // Every slash is removed before the date is stored. For example, "08/27" becomes "0827",
          // a value already without slashes is kept, and "/" alone becomes empty and fails the
          // check below.
          String expDate = jsonUserDataRequest.getString( "expDate" ).replace("/", "");
          setExpDate( expDate );
        }
      };

      // All four card fields must be non-empty, including expDate after slash removal. Any empty
      // one stops the call with returnCode 1 and the fixed card message.
      if ( (cardRegistrationRequest != null) &&
           (cardRegistrationRequest.getCardDesc() != null) &&
           (!cardRegistrationRequest.getCardDesc().isEmpty()) &&
           (cardRegistrationRequest.getCardNo() != null) &&
           (!cardRegistrationRequest.getCardNo().isEmpty()) &&
           (cardRegistrationRequest.getCvv2() != null) &&
           (!cardRegistrationRequest.getCvv2().isEmpty()) &&
           (cardRegistrationRequest.getExpDate() != null) &&
           (!cardRegistrationRequest.getExpDate().isEmpty()) )
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la startCardRegistration */
        CardRegistrationResponse response = ktepManager.startCardRegistration(cardRegistrationRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              // Code 0 means the card was registered without a 3DS step, and only returnCode is
              // sent.
              put("returnCode", 0);
            }
          });
        }
        else if (response.getReturnCode() == 1000)
        {
          final String htmlDocPath = "file://" + saveTmpHtmlFile(response.getHtml3ds());
          // Code 1000 goes to the success callback, not error. JavaScript must check returnCode in
          // its success handler to tell a finished registration (0) from one waiting on the
          // html3ds page (1000).
          callbackContext.success(new JSONObject()
          {
            {
              put("returnCode", response.getReturnCode());
              put("html3ds", htmlDocPath);
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              // Any other code goes to the error callback with the library's text.
              put( "returnCode", response.getReturnCode() );
              put( "message", response.getErrorMessage() );
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", "E' necessario valorizzare i campi numero carta, descrizione carta, data scadenza carta e cvv2." );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }
  
  /**
   * Registers a wallet from desc, ID, type and account. All four keys must be present, since
   * getString throws on a missing one, but only desc and ID are checked for emptiness. An empty
   * type or account is passed to the library as it is.
   */
  private void startWalletRegistration( final JSONObject jsonUserDataRequest,
                                        final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      WalletRegistrationRequest walletRegistrationRequest = new WalletRegistrationRequest()
      {
        {
          setDesc(jsonUserDataRequest.getString( "desc" ));
          setID(jsonUserDataRequest.getString( "ID" ));
          setType((jsonUserDataRequest.getString( "type" )));
          setAccount(jsonUserDataRequest.getString( "account" ));
        }
      };

      if ((walletRegistrationRequest != null) &&
          (walletRegistrationRequest.getDesc() != null) &&
          (!walletRegistrationRequest.getDesc().isEmpty()) &&
          (walletRegistrationRequest.getID() != null) &&
          (!walletRegistrationRequest.getID().isEmpty()))
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la startWalletRegistration */
        Response response = ktepManager.startWalletRegistration(walletRegistrationRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              put("returnCode", 0);
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              put( "returnCode", response.getReturnCode() );
              put( "message", response.getErrorMessage() );
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", "E' necessario valorizzare i campi descrizione wallet e identificativo wallet.");
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Takes no input: endRegistration is called without a request object. As with the other
   * argument-free handlers, execute still demands an object at position 0.
   */
  private void endRegistration( final JSONObject jsonUserDataRequest,
                                final CallbackContext callbackContext )
  {
    try
    {
      /* Inizializzo il manager */
      Context context = cordova.getActivity().getApplicationContext();
      KTEPManager ktepManager = new KTEPManager(context);
      
      /* Eseguo la endRegistration */
      Response response = ktepManager.endRegistration();
      
      /* Controllo il codice di ritorno */
      if (response.getReturnCode() == 0)
      {
        /* Genero il ritorno di success */
        callbackContext.success(new JSONObject()
        {
          {
            put( "returnCode", 0 );
          }
        });
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", response.getReturnCode() );
            put( "message", response.getErrorMessage() );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Runs the library's handle3DS step with no input. It forwards returnCode 0 on success, or the
   * library's code and message on failure.
   */
  private void handle3DS( final JSONObject jsonUserDataRequest,
                          final CallbackContext callbackContext )
  {
    try
    {
      /* Inizializzo il manager */
      Context context = cordova.getActivity().getApplicationContext();
      KTEPManager ktepManager = new KTEPManager(context);
      
      /* Eseguo la handle3DS */
      Response response = ktepManager.handle3DS();
      
      /* Controllo il codice di ritorno */
      if (response.getReturnCode() == 0)
      {
        /* Genero il ritorno di success */
        callbackContext.success(new JSONObject()
        {
          {
            put("returnCode", 0);
          }
        });
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", response.getReturnCode());
            put("message", response.getErrorMessage());
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage());
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Requests an amount for factory, merchant, till and payment_id. All four keys must exist, the
   * three text fields must be non-empty, and payment_id must parse as an int.
   */
  private void getPaymentAmount( final JSONObject jsonUserDataRequest,
                                 final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      PaymentAmountRequest paymentAmountRequest = new PaymentAmountRequest()
      {
        {
          setFactory(jsonUserDataRequest.getString( "factory" ));
          setMerchant(jsonUserDataRequest.getString( "merchant" ));
          // payment_id is read as text and then parsed. A JSON number 42 is turned into "42" by
          // getString and parsed to 42, a string "42" gives the same result, and "4a" throws
          // NumberFormatException, which the catch reports as returnCode 1.
          setPayment_id( Integer.valueOf( jsonUserDataRequest.getString( "payment_id" ) ));
          setTill(jsonUserDataRequest.getString( "till" ));
        }
      };
      
      if ( (paymentAmountRequest != null) &&
           (paymentAmountRequest.getFactory() != null) &&
           (!paymentAmountRequest.getFactory().isEmpty()) &&
           (paymentAmountRequest.getMerchant() != null) &&
           (!paymentAmountRequest.getMerchant().isEmpty()) &&
           (paymentAmountRequest.getTill() != null) &&
           (!paymentAmountRequest.getTill().isEmpty()) &&
           (paymentAmountRequest.getPayment_id() != null) )
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la getPaymentAmount */
        PaymentAmountResponse response = ktepManager.getPaymentAmount(paymentAmountRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              put("returnCode", 0);
              // The library's amount is narrowed with intValue before it is sent, so JavaScript
              // receives a plain integer under the amount key next to returnCode 0.
              put("amount", response.getAmount().intValue());
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              put("returnCode", response.getReturnCode());
              put("message", response.getErrorMessage());
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", "Dati forniti non validi." );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage());
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Calls paymentConfirm with no request data. The argument is required by execute but never read
   * here.
   */
  private void confirmPayment( final JSONObject jsonUserDataRequest,
                               final CallbackContext callbackContext )
  {
    try
    {
      /* Inizializzo il manager */
      Context context = cordova.getActivity().getApplicationContext();
      KTEPManager ktepManager = new KTEPManager(context);
      
      /* Eseguo la paymentConfirm */
      Response response = ktepManager.paymentConfirm();
      
      /* Controllo il codice di ritorno */
      if (response.getReturnCode() == 0)
      {
        /* Genero il ritorno di success */
        callbackContext.success(new JSONObject()
        {
          {
            put("returnCode", 0);
          }
        });
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", response.getReturnCode());
            put("message", response.getErrorMessage());
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage());
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Calls paymentAbort with no request data. Replies follow the common pattern: returnCode 0, or
   * the library's code and message.
   */
  private void abortPayment( final JSONObject jsonUserDataRequest,
                             final CallbackContext callbackContext )
  {
    try
    {
      /* Inizializzo il manager */
      Context context = cordova.getActivity().getApplicationContext();
      KTEPManager ktepManager = new KTEPManager(context);
      
      /* Eseguo la paymentAbort */
      Response response = ktepManager.paymentAbort();
      
      /* Controllo il codice di ritorno */
      if (response.getReturnCode() == 0)
      {
        /* Genero il ritorno di success */
        callbackContext.success(new JSONObject()
        {
          {
            put("returnCode", 0);
          }
        });
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", response.getReturnCode());
            put("message", response.getErrorMessage());
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage());
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Removes the payment method chosen by payment_id, which is parsed from text to int as in
   * getPaymentAmount. A non-numeric id ends in the catch as returnCode 1.
   */
  private void remove( final JSONObject jsonUserDataRequest,
                       final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest()
      {
        {
          setPaymentId( Integer.valueOf(jsonUserDataRequest.getString( "payment_id" )) );
        }
      };

      if ( (paymentMethodRequest != null) &&
           (paymentMethodRequest.getPaymentId() != null) )
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la paymentRemove */
        Response response = ktepManager.paymentRemove(paymentMethodRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              put("returnCode", 0);
              // remove, enable and disable add the library's message to a successful reply. The
              // other handlers send only returnCode or their result data on success.
              put("message", response.getMessage());
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              put("returnCode", response.getReturnCode());
              put("message", response.getErrorMessage());
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", "Dati forniti non validi." );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage());
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Enables the payment method with the given payment_id. Input handling and replies mirror
   * remove.
   */
  private void enable( final JSONObject jsonUserDataRequest,
                       final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest()
      {
        {
          setPaymentId( Integer.valueOf(jsonUserDataRequest.getString( "payment_id" )) );
        }
      };

      if ( (paymentMethodRequest != null) &&
           (paymentMethodRequest.getPaymentId() != null) )
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la paymentEnable */
        Response response = ktepManager.paymentEnable(paymentMethodRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              put( "returnCode", 0 );
              put( "message", response.getMessage() );
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              put("returnCode", response.getReturnCode());
              put("message", response.getErrorMessage());
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", "Dati forniti non validi." );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }
  
  /**
   * Disables the payment method with the given payment_id. Input handling and replies mirror
   * remove and enable.
   */
  private void disable( final JSONObject jsonUserDataRequest,
                        final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      PaymentMethodRequest paymentMethodRequest = new PaymentMethodRequest()
      {
        {
          setPaymentId( Integer.valueOf(jsonUserDataRequest.getString( "payment_id" )) );
        }
      };
      
      if ( (paymentMethodRequest != null) &&
           (paymentMethodRequest.getPaymentId() != null) )
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la paymentDisable */
        Response response = ktepManager.paymentDisable(paymentMethodRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Genero il ritorno di success */
          callbackContext.success(new JSONObject()
          {
            {
              put( "returnCode", 0 );
              put( "message", response.getMessage() );
            }
          });
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              put("returnCode", response.getReturnCode());
              put("message", response.getErrorMessage());
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", "Dati forniti non validi." );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put( "returnCode", 1 );
            put( "message", exc.getMessage() );
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }
  
  /**
   * Lists payment methods for a filter value and returns them as JSON text built by hand, then
   * parsed. Wallet entries carry status, paymentId, description, walletId, accountNo and type.
   * Card entries carry status, pan_last, paymentId, description, exp_date and type.
   */
  private void getPaymentMethodList( final JSONObject jsonUserDataRequest,
                                     final CallbackContext callbackContext )
  {
    try
    {
      /* Creo la struttura con i dati richiesti. */
      ListRequest listRequest = new ListRequest()
      {
        {
          // getInt accepts a JSON number or a numeric string, so 2 and "2" both give 2. A missing
          // key or non-numeric text throws, and the catch reports returnCode 1.
          setFilter( jsonUserDataRequest.getInt( "filter" ) );
        }
      };
      
      if ( (listRequest != null) &&
           (listRequest.getFilter() != null) )
      {
        /* Inizializzo il manager */
        Context context = cordova.getActivity().getApplicationContext();
        KTEPManager ktepManager = new KTEPManager(context);
        
        /* Eseguo la getPaymentMethodList */
        ListResponse response = ktepManager.getPaymentMethodList(listRequest);
        
        /* Controllo il codice di ritorno */
        if (response.getReturnCode() == 0)
        {
          /* Preparo il JSon del codice di ritorno. */
          String strCallback = "{";
          // Shared by both loops and reset before each one, so wallet keys and card keys each
          // start at "0".
          int indice = 0;
          String separatore = "";

          /* Inserisco il codice di ritorno */
          strCallback = strCallback.concat(String.format("\"returnCode\":%d", response.getReturnCode()));
      
          /* Inserisco il numero dei wallet */
          strCallback = strCallback.concat(String.format(",\"nWallets\":%d", response.getnWallets()));
          
          /* Inserisco l'elenco dei wallet */
          if (response.getnWallets() > 0)
          {
            // Written only when nWallets is above zero. The object is keyed by position, for
            // example {"0":{...},"1":{...}} for two wallets.
            strCallback = strCallback.concat(",\"wallet\":{");
            indice = 0;
            separatore = "";
            
            for (PaymentMethod pm : response.getWalletArray()) 
            {
              // Same comma rule as init: no comma before index 0, and one before each later entry.
              if (indice > 0)
                separatore = ",";
              else
                separatore = "";
              
              // The JSON is built by hand with %s. Description, wallet id and account are quoted
              // as JSON strings, so a quote or a backslash in them is escaped.
              strCallback = strCallback.concat(String.format("%s\"%d\":{\"status\":\"%s\",\"paymentId\":%s,\"description\":%s,\"walletId\":%s,\"accountNo\":%s,\"type\":%s }", 
                                                             separatore,
                                                             indice, 
                                                             pm.getStatus(), 
                                                             pm.getUnique_id(), 
                                                             JSONObject.quote(pm.getDescription()), 
                                                             JSONObject.quote(pm.getWallet_id()), 
                                                             JSONObject.quote(pm.getAccount()), 
                                                             pm.getSubtype()));
              indice++;
            }
            
            strCallback = strCallback.concat("}");
          }
          
          /* Inserisco il numero delle carte */
          strCallback = strCallback.concat(String.format(",\"nCards\":%d", response.getnCards()));
          
          /* Inserisco l'elenco delle carte */
          if (response.getnCards() > 0)
          {
            // Cards use the same positional layout and are written only when nCards is above zero.
            strCallback = strCallback.concat(",\"card\":{");
            indice = 0;
            separatore = "";
            
            // Iterates the card array returned by the library; the count above only decides
            // whether the card key appears.
            for (PaymentMethod pm : response.getCardArray()) 
            {
              if (indice > 0)
                separatore = ",";
              else
                separatore = "";
              
              // Same hand-built format as the wallet entries, with the description quoted. The
              // keys are the positions "0", "1" and so on, not an array, so the JS side must
              // iterate object keys.
              strCallback = strCallback.concat(String.format("%s\"%d\":{\"status\":\"%s\",\"pan_last\":\"%s\",\"paymentId\":%s,\"description\":%s,\"exp_date\":\"%s\",\"type\":%s}", 
                                                             separatore,
                                                             indice,
                                                             pm.getStatus(), 
                                                             pm.getPan_last(), 
                                                             pm.getUnique_id(), 
                                                             JSONObject.quote(pm.getDescription()), 
                                                             pm.getExp_date(), 
                                                             pm.getSubtype()));
              indice++;
            }
            
            strCallback = strCallback.concat("}");
          }
          
          // Closes the top-level object before parsing. Status, pan_last and exp_date sit between
          // quotes as they are, and paymentId and type are inserted bare, so each must format as
          // text the parser accepts. If one does not, new JSONObject throws and the catch sends
          // returnCode 1 with the parser's message.
          strCallback = strCallback.concat("}");
          
          /* Genero il ritorno di success */
          callbackContext.success( new JSONObject(strCallback) );
        }
        else
        {
          /* Genero il ritorno di error */
          callbackContext.error(new JSONObject()
          {
            {
              put("returnCode", response.getReturnCode());
              put("message", response.getErrorMessage());
            }
          });
        }
      }
      else
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", "Dati forniti non validi." );
          }
        });
      }
    }
    catch ( final Exception exc )
    {
      try
      {
        /* Genero il ritorno di error */
        callbackContext.error(new JSONObject()
        {
          {
            put("returnCode", 1);
            put("message", exc.getMessage());
          }
        });
      }
      catch (JSONException e)
      {
      }
    }
  }

  /**
   * Returns true for every known action, even when its handler then reports an error through the
   * callback. The outcome of the library call reaches JavaScript only through callbackContext.
   * Returning false makes Cordova answer the call with an invalid-action error.
   */
  @Override
  public boolean execute( final String action,
                          final JSONArray args,
                          final CallbackContext callbackContext )
      throws JSONException
  {
    boolean result = true;
    
    /* Azione init */
    if (action.equals("init" ))
    {
      // args.getJSONObject(0) throws JSONException when JavaScript passes no arguments or a first
      // argument that is not an object. execute declares that exception, so it leaves this method
      // and the handler never runs.
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      init(jsonUserDataRequest, callbackContext);
    }
    /* Azione startDeviceRegistration */
    else if (action.equals("startDeviceRegistration" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      startDeviceRegistration(jsonUserDataRequest, callbackContext);
    }
    /* Azione endDeviceRegistration */
    else if (action.equals("endDeviceRegistration" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      endDeviceRegistration(jsonUserDataRequest, callbackContext);
    }
    /* Azione deleteDeviceRegistration */
    else if (action.equals("deleteDeviceRegistration" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      deleteDeviceRegistration(jsonUserDataRequest, callbackContext);
    }
    /* Azione openSession */
    else if (action.equals("openSession" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      // The openSession action is served by authentication, so the action name and the method name
      // differ here.
      authentication(jsonUserDataRequest, callbackContext);
    }
    /* Azione closeSession */
    else if ( action.equals("closeSession" ))
    {
      // No argument is read for closeSession, so this call works with an empty args array.
      closeSession(null, callbackContext);
    }
    /* Azione startCardRegistration */
    else if (action.equals("startCardRegistration" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      startCardRegistration(jsonUserDataRequest, callbackContext);
    }
    /* Azione startWalletRegistration */
    else if (action.equals("startWalletRegistration" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      startWalletRegistration(jsonUserDataRequest, callbackContext);
    }
    /* Azione endRegistration */
    else if (action.equals("endRegistration" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      endRegistration(jsonUserDataRequest, callbackContext);
    }
    /* Azione handle3DS */
    else if (action.equals("handle3DS" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      handle3DS(jsonUserDataRequest, callbackContext);
    }
    /* Azione getPaymentAmount */
    else if (action.equals("getPaymentAmount" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      getPaymentAmount(jsonUserDataRequest, callbackContext);
    }
    /* Azione getPaymentMethodList */
    else if (action.equals("getPaymentMethodList" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      getPaymentMethodList(jsonUserDataRequest, callbackContext);
    }
    /* Azione confirmPayment */
    else if ( action.equals("confirmPayment" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      confirmPayment(jsonUserDataRequest, callbackContext);
    }
    /* Azione abortPayment */
    else if ( action.equals("abortPayment" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      abortPayment(jsonUserDataRequest, callbackContext);
    }
    /* Azione remove */
    else if ( action.equals("remove" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      remove(jsonUserDataRequest, callbackContext);
    }
    /* Azione enable */
    else if ( action.equals("enable" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      enable(jsonUserDataRequest, callbackContext);
    }
    /* Azione disable */
    else if (action.equals("disable" ))
    {
      final JSONObject jsonUserDataRequest = args.getJSONObject(0);
      disable(jsonUserDataRequest, callbackContext);
    }
    /* Azione invalida */
    else
    {
      // Any other action name falls through here, including one that differs only in letter case,
      // because equals is case-sensitive.
      result = false;
    }

    return result;
  }
  
  /**
   * Salvataggio del file HTML richiesto per la gestione del processo di autenticazione
   * del titolare delle carte (3DSecure della propria banca).
   */
  private String saveTmpHtmlFile( final String htmlContent )
  {
    // Stays null if createTempFile throws, since the path is taken only after the file exists.
    String outPath = null;
    // Declared outside the try so the cleanup code can tell whether the stream was ever opened.
    FileOutputStream fos = null;

    try
    {
      // The file goes in the app-private "tmp" directory, and createTempFile adds a
      // unique part to the name, so repeated 3DS flows never overwrite one another. Nothing here
      // deletes these files, so they pile up until the directory is cleared.
      File outFile = File.createTempFile( "dummy", ".html", cordova.getActivity().getApplicationContext().getDir( "tmp", Context.MODE_PRIVATE ) );
      outPath = outFile.getAbsolutePath();

      fos = new FileOutputStream( outFile );
      // The HTML is encoded as UTF-8, as it was decoded, so every character is carried over.
      fos.write( htmlContent.getBytes(DEFAULT_ENCODING) );
    }
    catch ( IOException e )
    {
      if( fos != null )
      {
        try{ fos.close(); }
        catch( IOException ioe ){}
      }
    }
    finally
    {
      // Closes the stream once it was opened, whether the write succeeded or threw. Errors from
      // close are ignored.
      if( fos != null )
      {
        try{ fos.close(); }
        catch( IOException ioe ){}
      }
    }

    return outPath;
  }
}
